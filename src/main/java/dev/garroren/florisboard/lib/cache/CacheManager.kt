package dev.garroren.florisboard.lib.cache

import android.content.Context

/** The keyboard's temporary files, in the app's cache folder, which the start empties. */
class CacheManager(context: Context)
