package dev.garroren.florisboard

import android.content.Context
import dev.garroren.florisboard.ime.keyboard.KeyboardManager
import kotlinx.coroutines.flow.StateFlow

/**
 * What the embedded keyboard's parts read from the object that started it.
 */
interface FlorisContextProvider {
    val preferenceStoreLoaded: StateFlow<Boolean>
    val appContext: Context
}

/** The started keyboard's KeyboardManager, for `val keyboardManager by context.keyboardManager()`. */
fun Context.keyboardManager(): Lazy<KeyboardManager> = FlorisStandalone.keyboardManager
