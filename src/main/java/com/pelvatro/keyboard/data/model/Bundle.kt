package com.pelvatro.keyboard.data.model

/**
 * A marketplace bundle; price is shown as given (a number or a text).
 */
data class Bundle(
    val id: String,
    val name: String,
    val description: String,
    val announcement: String?,
    val price: Any,
    val imgUrl: String
)
