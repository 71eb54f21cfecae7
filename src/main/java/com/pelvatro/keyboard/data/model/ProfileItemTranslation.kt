/*
 * Pairs one language with the item name used in it.
 */
package com.pelvatro.keyboard.data.model

data class ProfileItemTranslation(
    val language: String,
    val name: String
)
