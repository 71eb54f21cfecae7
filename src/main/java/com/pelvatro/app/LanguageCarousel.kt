package com.pelvatro.app

import com.pelvatro.keyboard.data.UserPreferences

/**
 * The keyboard's languages, which the language button goes through in turn: the ones kept at the
 * first press, else the keyboard's language and the suggestion language. The list starts with the
 * current one, the preferences' keyboard code.
 */
class LanguageCarousel(private val prefs: UserPreferences) {

    val listOfLanguages: List<String>
        get() {
            val current = prefs.keyboardCode
            val kept = prefs.getStringList(KEY).takeIf { current in it && prefs.languageCode in it }
                ?: listOf(current, prefs.languageCode).distinct()
            val at = kept.indexOf(current)
            return kept.drop(at) + kept.take(at)
        }

    fun switchToLang(code: String) {
        prefs.setKeyboardCode(code)
    }

    /** Moves to the next language, keeping the list; false when there is no other. */
    fun switchToNextLanguage(): Boolean {
        val list = listOfLanguages
        if (list.size < 2) return false
        prefs.setStringList(KEY, list)
        switchToLang(list[1])
        return true
    }

    private companion object {
        const val KEY = "keyboardLanguages"
    }
}
