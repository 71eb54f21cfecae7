/*
 * PATCH body for sendSuggestionClick, carrying the chosen suggestion text.
 */
package com.pelvatro.keyboard.data.api

data class SuggestionClick(
    val suggestion: String,
)
