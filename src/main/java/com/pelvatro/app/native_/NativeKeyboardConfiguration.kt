/*
 * Mutable keyboard settings whose defaults are normal size and font, light theme, vibration on,
 * sound off and language en-US.
 */
package com.pelvatro.app.native_

data class NativeKeyboardConfiguration(
    var size: NativeKeyboardSize = NativeKeyboardSize.NORMAL,
    var font: NativeKeyboardFont = NativeKeyboardFont.NORMAL,
    var isDarkTheme: Boolean = false,
    var enableVibration: Boolean = true,
    var enableSound: Boolean = false,
    var language: String = "en-US"
) {
    enum class HoldMode {
        POP,
        LAYOUT
    }
}
