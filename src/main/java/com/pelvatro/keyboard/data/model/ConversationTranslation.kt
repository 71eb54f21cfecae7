package com.pelvatro.keyboard.data.model

/**
 * The helpers match `language` by exact string, such as "en".
 */
data class ConversationTranslation(
    val language: String,
    val question: String, // Translated question
    val values: List<TranslationValue> // Translated values
)
