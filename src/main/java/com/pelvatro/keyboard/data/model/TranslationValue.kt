/*
 * Pairs a value with its translation; both are required non-null strings.
 */
package com.pelvatro.keyboard.data.model

data class TranslationValue(
    val value: String,
    val translation: String
)
