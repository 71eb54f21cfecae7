package com.pelvatro.keyboard.data.model

data class ProfileItemListItem(
    val value: String,
    val name: String,
    val translations: List<ProfileItemTranslation>
) {
    // Helper function to get the name for a specific language code
    fun getTranslation(languageCode: String): String {
        // Try to find exact match for language code (e.g., "en-US")
        val exactMatch = translations.find { it.language == languageCode }
        // Unlike ProfileItem, there is no empty-list check here; empty translations return "",
        // never name.
        if (exactMatch != null && exactMatch.name != null) {
            return exactMatch.name
        }
        // Try to find a translation whose language starts with the code (e.g., "en" matches "en-US")
        val primaryMatch = translations.find { it.language.startsWith(languageCode) }
        // This is only reached after the exact match fails, so "en" picks the first "en-*" entry.
        if(primaryMatch != null && primaryMatch.name != null) {
            return primaryMatch.name
        }
        // Fallback to English if available and specific match not found
        return translations.find { it.language == "en" }?.name ?:
               // Fallback to the first available translation if English not found
               translations.firstOrNull()?.name ?:
               // Absolute fallback if something is wrong with translations data
               ""
    }
}
