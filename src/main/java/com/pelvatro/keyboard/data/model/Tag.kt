/*
 * A tag's id and name; as a data class, equality compares both.
 */
package com.pelvatro.keyboard.data.model

data class Tag(
    val id: String,
    val name: String
)
