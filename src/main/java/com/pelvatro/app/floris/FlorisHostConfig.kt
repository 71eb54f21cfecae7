/*
 * Groups the height, theme, vibration and language settings passed to
 * FlorisBoardHostView.bindConfig.
 */
package com.pelvatro.app.floris

data class FlorisHostConfig(
    val heightPx: Int,
    val isDarkTheme: Boolean,
    val vibrationEnabled: Boolean,
    val language: String
)
