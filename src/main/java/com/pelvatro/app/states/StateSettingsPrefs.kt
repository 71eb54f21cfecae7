/*
 * Builds the settings list as PrefsItemDetailModel rows and hands them to a PrefsDetailAdapter
 * that works on sc.myPreferences. This class receives the adapter's callbacks.
 * provideRecyclerAdapter fills the embedded language list, languageClicked stores the chosen
 * suggestion language, and itemChanged turns taps on the header-only rows into navigation by
 * matching their key. Back closes the activity.
 */
package com.pelvatro.app.states

import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.adapters.LanguageAdapter
import com.pelvatro.app.adapters.PrefsDetailAdapter
import com.pelvatro.app.adapters.PrefsItemDetailModel
import com.pelvatro.app.native_.NativeKeyboardFont
import com.pelvatro.app.prefshelpers.HelperKeyboardHeight
import com.pelvatro.keyboard.data.Language

/**
 * The settings tab: the keyboard's height, theme, font and vibration, which the keyboard reads
 * from these keys, the suggestion language, and the ways to the translation language, the prompt
 * manager and the dating assistant.
 */
class StateSettingsPrefs(sc: StateContext) : StateAbstractPrefs(sc), PrefsDetailAdapter.MyListener, LanguageAdapter.MyListener {

    /**
     * Each seek row runs from 0 to its option count minus one, in steps of 1. For example, the
     * height row has one position for each NativeKeyboardSize value, and the theme row has three
     * positions, 0 to 2.
     */
    private val items = listOf(
        PrefsItemDetailModel(sc.getString(R.string.keyboard_size), "", "keyboardSize", 0, HelperKeyboardHeight.OPTIONS.size - 1, 1, PrefsItemDetailModel.SEEKTYPE),
        PrefsItemDetailModel(sc.getString(R.string.theme), sc.getString(R.string.theme_options), "theme", 0, 2, 1, PrefsItemDetailModel.SEEKTYPE),
        PrefsItemDetailModel(sc.getString(R.string.font), "", "userFont", 0, NativeKeyboardFont.values().size - 1, 1, PrefsItemDetailModel.SEEKTYPE),
        PrefsItemDetailModel(sc.getString(R.string.vibrations), "", "fleksyVibrations"),
        PrefsItemDetailModel(sc.getString(R.string.typing_and_suggestion), "", LANGUAGES, PrefsItemDetailModel.LANGUAGE),
        PrefsItemDetailModel(sc.getString(R.string.translation_language), "", TRANSLATION, PrefsItemDetailModel.ONLY_HEADER),
        PrefsItemDetailModel(sc.getString(R.string.prompt_manager), "", PROMPT_MANAGER, PrefsItemDetailModel.ONLY_HEADER),
        PrefsItemDetailModel(sc.getString(R.string.dating_assistant), "", DATING, PrefsItemDetailModel.ONLY_HEADER)
    )

    init {
        setActiveSettings()
        showBack(sc.getString(R.string.settings), true)
        handleBannerPremium(true)
        recyclerView.adapter = PrefsDetailAdapter(sc.p, items, sc.myPreferences, this)
    }

    override fun provideRecyclerAdapter(adapter: LanguageAdapter, adapterPosition: Int) {
        adapter.setItems(Language.languages, sc.myPreferences.getLanguageCode(), this)
    }

    override fun languageClicked(code: String) {
        sc.myPreferences.setLangugageCode(code)
    }

    /**
     * Only the three navigation keys act here; the keys of the other rows match no branch and are
     * ignored.
     */
    override fun itemChanged(adapterPosition: Int, key: String) {
        when (key) {
            TRANSLATION -> sc.setState(StateSettingsLanguagesListTranslation(sc, key))
            PROMPT_MANAGER -> sc.setState(StatePromptManager(sc))
            DATING -> chooseStartingState(false)
        }
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        sc.p.finish()
        return true
    }

    /**
     * Keys of the rows that hold the language list or lead to other screens; itemChanged matches
     * the last three.
     */
    companion object {
        const val LANGUAGES = "languages"
        const val TRANSLATION = "translation"
        const val PROMPT_MANAGER = "promptManager"
        const val DATING = "dating"
    }
}
