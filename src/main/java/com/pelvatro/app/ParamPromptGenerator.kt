package com.pelvatro.app

import com.pelvatro.keyboard.data.UserPreferences

/**
 * The texts typed before for a prompt that takes a parameter, newest first, kept in the
 * preferences per prompt.
 */
class ParamPromptGenerator(private val id: String, private val prefs: UserPreferences) {
    /** The position of the prompt's tab. */
    var position = -1

    val history: List<String>
        get() = prefs.getStringList(KEY + id)

    fun addStringToList(text: String) {
        if (text.isBlank()) return
        prefs.setStringList(KEY + id, (listOf(text) + (history - text)).take(MAX_ITEMS))
    }

    private companion object {
        const val KEY = "_param_history_"
        const val MAX_ITEMS = 10
    }
}
