/*
 * Covers a TemplateTextGenerator walked placeholder by placeholder, and a ParamPromptGenerator
 * whose history is stored in the user preferences under its key.
 */
package com.pelvatro.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules under the template panel and the parameter panel. */
@RunWith(RobolectricTestRunner::class)
class TemplatesAndParamsTest {

    @Test
    fun placeholdersAreFilledOneByOneAndAnEmptyOneStays() {
        assertFalse(TemplateTextGenerator.hasPlaceholders("no braces here"))
        val template = TemplateTextGenerator("Meet me in {PLACE} on {DAY} at {TIME}.")
        assertEquals(3, template.numberOfPlaceholders)
        assertEquals("PLACE", template.currentPlaceholder)

        // setField fills the placeholder at currentId, and setNext moves to the next index (PLACE
        // 0, DAY 1, TIME 2).
        template.setField(template.currentId, "Rome")
        template.setNext()
        assertEquals("DAY", template.currentPlaceholder)
        assertTrue(template.generateText(template.currentId, false)!!.contains("<b>DAY</b>"))
        template.setField(template.currentId, "Friday")
        // Two steps from DAY leave currentId at 2, the last index, and TIME is never filled.
        template.setNext(); template.setNext()
        assertEquals(2, template.currentId)

        // An unfilled placeholder keeps its braces in finalSentence.
        assertEquals("Meet me in Rome on Friday at {TIME}.", template.finalSentence)
    }

    @Test
    fun aParameterPromptKeepsItsOwnHistoryNewestFirstWithoutRepeats() {
        val prefs = MyProvider.get(RuntimeEnvironment.getApplication()).userPreferences
        val summary = ParamPromptGenerator("summary", prefs)
        summary.addStringToList("first line\nsecond line")
        summary.addStringToList("short")
        // Adding the first entry again keeps a single copy and puts it back at the front.
        summary.addStringToList("first line\nsecond line")

        // A new generator with the same key reads the same stored list, and another key starts
        // empty.
        assertEquals(listOf("first line\nsecond line", "short"), ParamPromptGenerator("summary", prefs).history)
        assertTrue(ParamPromptGenerator("other", prefs).history.isEmpty())
    }
}
