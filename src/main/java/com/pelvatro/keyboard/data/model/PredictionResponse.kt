/*
 * Pairs a list of predictions with their source, which defaults to "dictionary".
 */
package com.pelvatro.keyboard.data.model

data class PredictionResponse(
    val predictions: List<Prediction>,
    val source: String = "dictionary"
)
