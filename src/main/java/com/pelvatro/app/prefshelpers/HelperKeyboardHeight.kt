package com.pelvatro.app.prefshelpers

import com.pelvatro.app.native_.NativeKeyboardSize

/**
 * The keyboard heights that the settings' height row offers, in the order of its seek bar.
 */
class HelperKeyboardHeight {
    companion object {
        val OPTIONS = NativeKeyboardSize.values()
    }
}
