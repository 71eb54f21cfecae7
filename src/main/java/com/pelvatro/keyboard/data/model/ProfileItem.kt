package com.pelvatro.keyboard.data.model

import java.util.Locale

/**
 * Represents a profile item with its translations, placeholders and selectable list entries.
 */
data class ProfileItem(
    val id: String,
    val icon: String,
    val description: String,
    val translations: List<ProfileItemTranslation>,
    val placeholder: List<ProfileItemPlaceholder>,
    val list: List<ProfileItemListItem>,
    val type: String,
    val required: Boolean,
    var value: ArrayList<String> // Use ArrayList for mutable list capabilities
) {
    // Helper function to get the typed 'type' enum
    fun getTypeVal(): ProfileItemType {
        // Locale.ROOT keeps the uppercasing independent of device locale, so "textshort" always
        // maps to TEXTSHORT.
        return try {
            ProfileItemType.valueOf(type.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            // Any unrecognized type string yields UNKNOWN instead of throwing.
            ProfileItemType.UNKNOWN
        }
    }

    // Helper function to get the name for a specific language code
    fun getTranslation(languageCode: String): String {
        // An empty list returns the description, not an empty string.
        if (translations.isEmpty()) {
            return description // Fallback if translations list is empty
        }
        // Try to find exact match for language code (e.g., "en-US")
        val exactMatch = translations.find { it.language == languageCode }
        // The exact match is checked before any prefix match, so asking for "en-US" prefers
        // "en-US" over "en-GB".
        if (exactMatch != null && exactMatch.name != null) {
            return exactMatch.name
        }
        // Try to find a translation whose language starts with the code (e.g., "en" matches "en-US")
        val primaryMatch = translations.find { it.language.startsWith(languageCode) }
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

    // Helper function to get the placeholder for a specific language code
    fun getPlaceholder(languageCode: String): String {
        // The lookup order matches getTranslation: description if empty, then exact, prefix,
        // English, first entry.
        if (placeholder.isEmpty()) {
            return description // Fallback if placeholder list is empty
        }
        val exactMatch = placeholder.find { it.language == languageCode }
        if (exactMatch != null && exactMatch.name != null) {
            return exactMatch.name
        }
        val primaryMatch = placeholder.find { it.language.startsWith(languageCode) }
        if(primaryMatch != null && primaryMatch.name != null) {
            return primaryMatch.name
        }
        return placeholder.find { it.language == "en" }?.name ?:
               placeholder.firstOrNull()?.name ?:
               ""
    }

    /**
     * Constants must match the uppercased type strings; unmatched strings become UNKNOWN.
     */
    enum class ProfileItemType {
        TEXTSHORT,
        TEXTLONG,
        SELECT,
        MULTISELECT,
        UNKNOWN
    }

    companion object {
        /**
         * Both caps are 500, so short and long text share the same length limit.
         */
        val TEXTSHORT_MAXLENGTH = 500
        val TEXTLONG_MAXLENGTH = 500
    }
}
