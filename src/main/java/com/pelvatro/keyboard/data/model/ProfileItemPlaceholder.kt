/*
 * Pairs a language code with placeholder text, which ProfileItem.getPlaceholder looks up by exact
 * or prefix language match.
 */
package com.pelvatro.keyboard.data.model

data class ProfileItemPlaceholder(
    val language: String,
    val name: String
)
