/*
 * Language list titled with the typing-and-suggestion string, which reads and stores the choice
 * through the preferences' main language-code getter and setter.
 */
package com.pelvatro.app.states

import com.pelvatro.app.R
import com.pelvatro.app.StateContext

class StateSettingsLanguagesListSuggestions(sc: StateContext, key: String) : StateSettingsLanguagesList(sc, sc.getString(R.string.typing_and_suggestion), key, true, true) {

    override fun getLanguageCode():String {
        return sc.myPreferences.getLanguageCode()
    }
    override fun setLanguageCode(aCode:String) {
        sc.myPreferences.setLangugageCode(aCode)
    }
}
