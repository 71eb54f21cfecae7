package com.pelvatro.keyboard.learning

/**
 * LearnedWord - Represents a word learned from user's typing history.
 */
data class LearnedWord(
    val id: Long = 0,
    val word: String,
    val languageCode: String,
    val frequency: Int = 1,
    val lastUsed: Long = System.currentTimeMillis(),
    val type: WordType = WordType.TYPED,
    val contextBefore: String? = null, // Previous word for bigram prediction
) {
    /**
     * Type of word for different prediction sources.
     */
    enum class WordType {
        TYPED,          // User manually typed this word
        COMPLETION,     // Selected from completion suggestions
        AUTOCORRECT,    // Accepted as autocorrect replacement
        PHRASE,         // Part of a common phrase
    }

    /**
     * Generate a unique key for this word + language combination.
     */
    fun getKey(): String = "${word.lowercase()}@$languageCode"

    /**
     * Generate a bigram key (word + previous word) for context prediction.
     */
    fun getBigramKey(): String? {
        // This returns null when there is no previous word. Both words are lowercased, so
        // contextBefore "Good", word "Morning" and languageCode "en" give "good_morning@en".
        return contextBefore?.let { prev ->
            "${prev.lowercase()}_${word.lowercase()}@$languageCode"
        }
    }
}
