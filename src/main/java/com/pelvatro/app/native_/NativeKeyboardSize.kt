/*
 * Maps each keyboard size step to a height in dp, rising by 24dp per step from 192 to 312.
 */
package com.pelvatro.app.native_

enum class NativeKeyboardSize {
    SMALL, NORMAL, MEDIUM, LARGE, BIG, EXTRA_LARGE;

    val heightDp: Int
        get() = when (this) {
            SMALL -> 192
            NORMAL -> 216
            MEDIUM -> 240
            LARGE -> 264
            BIG -> 288
            EXTRA_LARGE -> 312
        }
}
