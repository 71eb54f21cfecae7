/*
 * Keeps the log switch and the topic and level bit masks that install sets. checkShouldFlog tests
 * a message against them, and log writes to Logcat at debug level under the tag "Flog", whatever
 * the level.
 */
package dev.garroren.florisboard.lib.devtools

import android.content.Context
import android.util.Log

/** The keyboard's debug log: Logcat, when it is turned on. */
object Flog {
    private var enabled = false
    private var topics = 0u
    private var levels = 0u

    fun install(context: Context, isFloggingEnabled: Boolean, flogTopics: UInt, flogLevels: UInt, flogOutputs: UInt) {
        enabled = isFloggingEnabled
        topics = flogTopics
        levels = flogLevels
    }

    /**
     * True only when logging is on and both masks share a bit with their argument. Before install
     * everything is off, so the result is false.
     */
    fun checkShouldFlog(topic: UInt, level: UInt): Boolean = enabled && topic and topics != 0u && level and levels != 0u

    fun log(level: UInt, msg: String) {
        Log.d("Flog", msg)
    }
}
