package com.pelvatro.app

import com.pelvatro.keyboard.data.UserPreferences

/**
 * The keyboard's languages, which the language button goes through in turn: the ones the user
 * chose, else the keyboard's language and the suggestion language. The current one is the
 * preferences' keyboard code.
 */
class LanguageCarousel(private val prefs: UserPreferences) {

    val listOfLanguages: List<String>
        get() = prefs.getStringList(KEY).ifEmpty { listOf(prefs.keyboardCode, prefs.languageCode).distinct() }

    fun switchToLang(code: String) {
        prefs.setKeyboardCode(code)
    }

    /** Moves to the next language; false when there is no other. */
    fun switchToNextLanguage(): Boolean {
        val list = listOfLanguages
        if (list.size < 2) return false
        switchToLang(list[(list.indexOf(prefs.keyboardCode) + 1) % list.size])
        return true
    }

    private companion object {
        const val KEY = "keyboardLanguages"
    }
}
