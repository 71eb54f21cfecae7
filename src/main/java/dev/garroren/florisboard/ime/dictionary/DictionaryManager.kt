package dev.garroren.florisboard.ime.dictionary

import android.content.Context

/** The keyboard's user dictionaries: the host app keeps the words the user types (UserLearningService). */
object DictionaryManager {
    fun init(context: Context) {
    }
}
