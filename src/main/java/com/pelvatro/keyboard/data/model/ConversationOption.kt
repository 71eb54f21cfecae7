package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model for one option; `question` is mutable while the other fields are fixed.
 */
data class ConversationOption(
    @SerializedName("option_key")
    val optionKey: String,

    // Values chosen by the user, taken from the "values" list (not translations)
    @SerializedName("selected_values")
    val selectedValues: MutableList<String>,

    val values: List<String>, // Available option values

    var question: String,

    @SerializedName("plan")
    val plan: String? = null,

    @SerializedName("trial")
    val trial: Boolean? = null,

    @SerializedName("trialEndsAt")
    val trialEndsAt: String? = null
) {
    // Helper function to get question in user's preferred language with fallback to English
    fun getQuestionForLanguageOrDefault(lang: String, translations: List<ConversationTranslation>): String {
        // Try to find translation for the requested language
        translations.find { it.language == lang }?.let { return it.question }

        // Fallback to English if requested language not found
        translations.find { it.language == "en" }?.let { return it.question }

        // If no English either, return empty string
        return ""
    }

    // Helper function to get translated value for a specific value
    fun getTranslationForValueOrDefault(value: String, lang: String, translations: List<ConversationTranslation>): String {
        // Try to find translation for the requested language
        val translation = translations.find { it.language == lang }
        // Matches on the raw value from `values`. The first match wins. A language entry without
        // this value falls through to English.
        translation?.values?.find { it.value == value }?.let { return it.translation }

        // Fallback to English if requested language value not found
        val englishTranslation = translations.find { it.language == "en" }
        // When `lang` is "en" this repeats the same lookup. A miss then returns the raw value.
        englishTranslation?.values?.find { it.value == value }?.let { return it.translation }

        // If no English either, return the original value
        return value
    }
}
