package dev.garroren.florisboard.ime.text.gestures

import android.content.Context

/** Glide (swipe) typing: the keyboard types by taps only, so there is nothing to set up. */
class GlideTypingManager(context: Context)
