/*
 * Defines a fixed catalogue of languages, each with a numeric id, an English display name and a
 * two-letter code, plus a lookup by id.
 */
package com.pelvatro.keyboard.data

/**
 * Data class representing a language with its unique ID, name, and two-letter code.
 */
data class Language(
    val id: Int,
    val name: String,
    val code: String
) {
    /**
     * As a data class, two Language values with equal id, name and code compare equal, so entries
     * from this list compare by value.
     */
    companion object {
        /**
         * The 51 entries use consecutive ids 2 to 52, in alphabetical order of name. No entry
         * exists for id 1 or any id outside 2..52, and listOf yields a read-only List.
         */
        val languages = listOf(
            Language(2, "Arabic", "ar"),
            Language(3, "Basque", "eu"),
            Language(4, "Belarusian", "be"),
            Language(5, "Bosnian", "bs"),
            Language(6, "Bulgarian", "bg"),
            Language(7, "Chinese (Simplified)", "zh"),
            Language(8, "Croatian", "hr"),
            Language(9, "Czech", "cs"),
            Language(10, "Danish", "da"),
            Language(11, "Dutch", "nl"),
            Language(12, "English", "en"),
            Language(13, "Estonian", "et"),
            Language(14, "Finnish", "fi"),
            Language(15, "French", "fr"),
            Language(16, "Georgian", "ka"),
            Language(17, "German", "de"),
            Language(18, "Greek", "el"),
            Language(19, "Hebrew", "he"),
            Language(20, "Hindi", "hi"),
            Language(21, "Hungarian", "hu"),
            Language(22, "Icelandic", "is"),
            Language(23, "Indonesian", "id"),
            Language(24, "Italian", "it"),
            Language(25, "Japanese", "ja"),
            Language(26, "Kannada", "kn"),
            Language(27, "Korean", "ko"),
            Language(28, "Latin", "la"),
            Language(29, "Latvian", "lv"),
            Language(30, "Lithuanian", "lt"),
            Language(31, "Macedonian", "mk"),
            Language(32, "Mongolian", "mn"),
            Language(33, "Norwegian", "no"),
            Language(34, "Persian", "fa"),
            Language(35, "Polish", "pl"),
            Language(36, "Portuguese", "pt"),
            Language(37, "Punjabi", "pa"),
            Language(38, "Romanian", "ro"),
            Language(39, "Russian", "ru"),
            Language(40, "Serbian", "sr"),
            Language(41, "Slovak", "sk"),
            Language(42, "Slovenian", "sl"),
            Language(43, "Somali", "so"),
            Language(44, "Spanish", "es"),
            Language(45, "Swedish", "sv"),
            Language(46, "Tamil", "ta"),
            Language(47, "Thai", "th"),
            Language(48, "Turkish", "tr"),
            Language(49, "Turkmen", "tk"),
            Language(50, "Ukrainian", "uk"),
            Language(51, "Vietnamese", "vi"),
            Language(52, "Yiddish", "yi"),
        )

        // Utility function to retrieve a language by ID
        fun getLanguageById(id: Int): Language? {
            // find scans the list in order and returns the first entry with a matching id, or
            // null. For example, getLanguageById(12) gives Language(12, "English", "en"), while
            // getLanguageById(1) gives null.
            return languages.find { it.id == id }
        }
    }
}
