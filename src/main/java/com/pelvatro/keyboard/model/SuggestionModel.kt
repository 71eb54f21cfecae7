package com.pelvatro.keyboard.model

import java.io.Serializable

/**
 * One suggestion as the keyboard shows it: the sentence, its translation where one was asked for,
 * and the flags the lists set on it.
 */
data class SuggestionModel(
    val sentence: String,
    val translated: String? = null,
    val short: Boolean = false,
    var locked: Boolean = false,
    val infiniteScrollEnable: Boolean = false,
    val additionalData: SuggestionAdditionalInfo? = null,
) : Serializable {
    var hidden: Boolean = false
    var translatedPressed: Boolean = false

    /** Two suggestions are the same when they say the same, whatever list or page they came with. */
    override fun equals(other: Any?): Boolean =
        other is SuggestionModel && other.sentence == sentence && other.translated == translated

    override fun hashCode(): Int = 31 * sentence.hashCode() + (translated?.hashCode() ?: 0)

    /**
     * The text to send: the translation once it was chosen, else the sentence.
     */
    fun returnSentence(): String =
        if (translatedPressed && !translated.isNullOrEmpty()) translated else sentence
}
