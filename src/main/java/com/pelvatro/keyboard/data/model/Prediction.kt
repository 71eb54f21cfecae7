/*
 * Holds a word and its type; score defaults to 0f and isReplacement to false.
 */
package com.pelvatro.keyboard.data.model

data class Prediction(
    val word: String,
    val type: String,
    val score: Float = 0f,
    val isReplacement: Boolean = false
)
