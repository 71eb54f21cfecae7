/*
 * Holds one sentence with its rank, tag ids, an optional translation and short and locked flags.
 */
package com.pelvatro.keyboard.data.model

data class Suggestion(
    val sentence: String,
    val translated: String = "",
    val rank: Int,
    val tagIds: List<String>,
    val short: Boolean = false,
    val locked: Boolean = false,
)
