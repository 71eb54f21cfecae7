/*
 * Pairs one sentence with an integer rank value.
 */
package com.pelvatro.keyboard.data.model

data class StaticText(
    val sentence: String,
    val rank: Int
)
