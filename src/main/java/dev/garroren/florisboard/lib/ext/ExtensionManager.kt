package dev.garroren.florisboard.lib.ext

import android.content.Context

/** Names a part of a keyboard extension (a layout, composer, currency set, ...). */
data class ExtensionComponentName(val extensionId: String, val componentId: String)

/**
 * The keyboard's extensions. Its layouts, composers and currency sets are built in, so there is no
 * extension to load.
 */
class ExtensionManager(context: Context) {
    fun init() {
    }
}
