/*
 * Maps each keyboard font choice to a text size in sp, and both Roboto choices use 16sp.
 */
package com.pelvatro.app.native_

enum class NativeKeyboardFont {
    SMALL, NORMAL, LARGE, ROBOTO_BOLD, ROBOTO_REGULAR;

    val sizeSp: Float
        get() = when (this) {
            SMALL -> 12f
            NORMAL -> 16f
            LARGE -> 20f
            ROBOTO_BOLD -> 16f
            ROBOTO_REGULAR -> 16f
        }
}
