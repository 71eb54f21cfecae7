/*
 * Holds the image, title, subtitle and divider flag for one tutorial row, with the divider hidden
 * by default.
 */
package com.pelvatro.app.adapters

class TutorialItemModel(
    val drawableId: Int,
    val name: String,
    val description: String,
    val showLine: Boolean = false
)
