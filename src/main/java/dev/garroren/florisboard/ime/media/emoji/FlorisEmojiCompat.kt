package dev.garroren.florisboard.ime.media.emoji

import android.content.Context

/** Emoji support: the system's emoji font draws them, so there is nothing to load. */
object FlorisEmojiCompat {
    fun init(context: Context) {
    }
}
