/*
 * One dating bundle as the API returns it, with its row and label.
 */
package com.pelvatro.keyboard.data.model

data class DatingBundle(
    val id: String,
    val name: String,
    val row: Int,
    val label: String,
)
