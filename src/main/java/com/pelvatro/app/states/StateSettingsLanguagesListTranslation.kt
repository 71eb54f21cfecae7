/*
 * Language list titled "Translation Language", which reads the translate language from preferences
 * and, when a code is picked, logs it before saving it with setLangugageCodeTo.
 */
package com.pelvatro.app.states

import com.pelvatro.app.StateContext
import com.pelvatro.utils.MyUtils

class StateSettingsLanguagesListTranslation(sc: StateContext, key: String) : StateSettingsLanguagesList(sc, "Translation Language", key, true, true) {

    override fun getLanguageCode():String {

        return sc.myPreferences.getTranslateLanguage()
    }

    override fun setLanguageCode(aCode:String) {
        MyUtils.println("language code to: $aCode")
        sc.myPreferences.setLangugageCodeTo(aCode)
    }
}
