package com.pelvatro.app.states

import com.pelvatro.app.StateContext
import com.pelvatro.keyboard.data.Language
import com.pelvatro.keyboard.view.ItemsViewModel
import unnamed.CustomLanguageAdapter

/**
 * A list of the languages with the current one checked; a tap stores the tapped language. The
 * subclasses say which preference the list shows.
 */
abstract class StateSettingsLanguagesList(sc: StateContext, val title: String, val key: String, val visibleTry: Boolean, val backToSettings: Boolean) : StateAbstractPrefs(sc), CustomLanguageAdapter.SetListener {

    abstract fun getLanguageCode(): String
    abstract fun setLanguageCode(aCode: String)

    init {
        setActiveSettings()
        showBack(title, visibleTry)
        showLanguages()
    }

    private fun showLanguages() {
        val items = Language.languages.map { ItemsViewModel(it.name, it.code).apply { isChecked = it.code == getLanguageCode() } }
        recyclerView.adapter = CustomLanguageAdapter(items, this, false)
    }

    override fun languageChosen(itemsViewModel: ItemsViewModel, isTo: Boolean) {
        setLanguageCode(itemsViewModel.strCode)
        showLanguages()
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        if (backToSettings) sc.setState(StateSettingsPrefs(sc)) else sc.p.finish()
        return true
    }
}
