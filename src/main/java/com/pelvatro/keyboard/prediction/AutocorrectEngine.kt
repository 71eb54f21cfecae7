package com.pelvatro.keyboard.prediction

import com.pelvatro.keyboard.data.model.Prediction

/**
 * Corrections for a typed word that the language's dictionaries do not know: the closest known
 * words (one edit away for short words, two for longer ones), most common first.
 */
object AutocorrectEngine {
    private const val MIN_LENGTH = 3

    fun getAutocorrections(word: String, languageCode: String, limit: Int): List<Prediction> {
        if (word.length < MIN_LENGTH || !word.all { it.isLetter() }) return emptyList()
        if (FrequencyDictionaries.isValidWord(languageCode, word)) return emptyList()
        val maxDistance = if (word.length <= 4) 1 else 2
        return FrequencyDictionaries.getFuzzyMatches(languageCode, word.lowercase(), maxDistance, limit)
            .filter { !it.equals(word, ignoreCase = true) }
            .mapIndexed { index, match -> Prediction(match, "autocorrect", 1.0f - index * 0.1f, true) }
    }
}
