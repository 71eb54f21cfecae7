/*
 * Checks the word lists PredictionService builds from the frequency dictionaries for next words,
 * completions and corrections. It also checks what UserLearningService records for committed words
 * and chosen predictions.
 */
package com.pelvatro.keyboard.prediction

import com.pelvatro.keyboard.learning.UserLearningService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Typed words as the keyboard service hands them to the prediction service and the learning store. */
@RunWith(RobolectricTestRunner::class)
class PredictionAndLearningTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun nextWordsCompletionsAndCorrectionsComeFromTheDictionaries() {
        // The dictionaries are loaded before PredictionService is made and queried.
        FrequencyDictionaries.initialize(context)
        val predictions = PredictionService(context)

        // An empty current word with previous words yields next-word predictions.
        assertEquals(listOf("for", "so", "very"), predictions.getLocalPredictions("", listOf("thank", "you"), "en").map { it.word })
        assertEquals(listOf("going", "not", "so"), predictions.getLocalPredictions("", listOf("I'm"), "en").map { it.word })

        // For a prefix, the first entry is of type current, followed by completions that start
        // with it.
        val completions = predictions.getLocalPredictions("th", emptyList(), "en")
        assertEquals(listOf("current", "completion", "completion"), completions.map { it.type })
        assertTrue(completions.drop(1).all { it.word.startsWith("th") })

        // thw is autocorrected to the, while the word the itself stays current.
        val corrected = predictions.getLocalPredictions("thw", emptyList(), "en").first()
        assertEquals("the" to "autocorrect", corrected.word to corrected.type)
        assertEquals("current", predictions.getLocalPredictions("the", emptyList(), "en").first().type)
    }

    @Test
    fun committedWordsAreLearnedWithTheirFollowers() {
        UserLearningService.initialize(context)
        UserLearningService.onWordCommitted("Pelvatro", "en")
        UserLearningService.onWordCommitted("keyboard", "en", previousWord = "pelvatro")
        UserLearningService.onPredictionSelected("pelvatro", false, "en")

        // Committing Pelvatro and selecting pelvatro count for the same lowercase word: 1 + 1 = 2.
        assertEquals(2, UserLearningService.getWordFrequency("pelvatro", "en"))
        assertTrue(UserLearningService.isKnownWord("keyboard", "en"))
        assertEquals(listOf("keyboard"), UserLearningService.getNextWordPredictions("en", "pelvatro"))
        // The database is written in the background.
        var stored = emptyList<Pair<String, Int>>()
        // Polls up to 100 times with 20 ms pauses, about 2 seconds at most, until the prefix
        // lookup returns something.
        repeat(100) { if (stored.isEmpty()) { Thread.sleep(20); stored = UserLearningService.getLearnedWordsWithPrefix("en", "pel") } }
        assertEquals("pelvatro", stored.single().first)
    }
}
