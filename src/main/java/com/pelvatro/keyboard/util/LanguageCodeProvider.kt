package com.pelvatro.keyboard.util

import com.pelvatro.keyboard.data.UserPreferences
import javax.inject.Inject

/**
 * The suggestion language's code, the first path segment of the backend's language-bound calls: in
 * translate mode the source language, else the main one.
 */
class LanguageCodeProvider @Inject constructor(private val userPreferences: UserPreferences) {

    fun getLanguageCode(userPreferences: UserPreferences = this.userPreferences): String =
        if (userPreferences.isTranslateMode) userPreferences.languageCodeFrom else userPreferences.languageCode
}
