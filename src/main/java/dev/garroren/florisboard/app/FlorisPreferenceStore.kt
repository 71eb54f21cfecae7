/*
 * Declares the keyboard's boolean preferences in three groups, all false by default, held by one
 * shared store.
 */
package dev.garroren.florisboard.app

import dev.garroren.jetpref.datastore.model.PreferenceModel
import dev.garroren.jetpref.datastore.model.PreferenceStore

/**
 * The embedded keyboard's preferences that its start sets.
 */
open class FlorisPreferenceModel : PreferenceModel("florisboard-app-prefs") {
    val internal = Internal()
    val suggestion = Suggestion()
    val smartbar = Smartbar()

    inner class Internal {
        val isImeSetUp = boolean("internal__is_ime_set_up", false)
    }

    inner class Suggestion {
        val enabled = boolean("suggestion__enabled", false)
        val api30InlineSuggestionsEnabled = boolean("suggestion__api30_inline_suggestions_enabled", false)
    }

    inner class Smartbar {
        val enabled = boolean("smartbar__enabled", false)
    }
}

/**
 * Until initAndroid opens this store's file, its model has no SharedPreferences, so reads give the
 * defaults and writes are dropped.
 */
val florisPreferenceStore = PreferenceStore(FlorisPreferenceModel())
