/*
 * Holds the text and optional context words for a prediction query; unless given, mode is "all"
 * and limit is 3.
 */
package com.pelvatro.keyboard.data.model

data class PredictionRequest(
    val text: String,
    val context: List<String> = emptyList(),
    val mode: String = "all",
    val limit: Int = 3,
    val applicationId: String = ""
)
