package com.pelvatro.keyboard.model

/**
 * One tutorial video of the "tutorials" list: its title, description and the page that plays it.
 */
data class TutorialMovie(
    val name: String,
    val description: String,
    val url: String
)
