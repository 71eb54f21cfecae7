package com.pelvatro.app.states

import com.pelvatro.app.StateContext
import com.pelvatro.app.adapters.LanguageAdapter
import com.pelvatro.keyboard.data.Language

/**
 * A list of the languages with the current one checked; a tap stores the tapped language. The
 * subclasses say which preference the list shows.
 */
abstract class StateSettingsLanguagesList(sc: StateContext, val title: String, val key: String, val visibleTry: Boolean, val backToSettings: Boolean) : StateAbstractPrefs(sc), LanguageAdapter.MyListener {

    abstract fun getLanguageCode(): String
    abstract fun setLanguageCode(aCode: String)

    init {
        setActiveSettings()
        showBack(title, visibleTry)
        recyclerView.adapter = LanguageAdapter().apply { setItems(Language.languages, getLanguageCode(), this@StateSettingsLanguagesList) }
    }

    override fun languageClicked(code: String) {
        setLanguageCode(code)
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        if (backToSettings) sc.setState(StateSettingsPrefs(sc)) else sc.p.finish()
        return true
    }
}
