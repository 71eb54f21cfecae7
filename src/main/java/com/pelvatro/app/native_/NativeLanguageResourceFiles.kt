/*
 * Describes one supported language as an immutable record and keeps the fixed catalog of such
 * records in the companion. Each record pairs a code with an English display label and a
 * native-script label. Download state defaults to complete (true, 100), and nativeName falls back
 * to displayName when omitted. The companion builds the catalog on demand, and code lookup scans
 * that catalog, so the list is the single place to add or change a language.
 */
package com.pelvatro.app.native_

/**
 * Native language resource files information
 */
data class NativeLanguageResourceFiles(
    val languageCode: String,
    val displayName: String,
    val nativeName: String = displayName,
    val isDownloaded: Boolean = true,
    val progress: Int = 100
) {
    /**
     * Holds no state; both functions work from the literal list below, so every lookup sees the
     * same entries.
     */
    companion object {
        /**
         * All supported native languages
         */
        fun getAllLanguages(): List<NativeLanguageResourceFiles> {
            // A new list is built on each call, so callers may keep the result but changes to the
            // catalog belong here. Every entry passes only three arguments, so all report
            // isDownloaded true and progress 100. Display names and native names may repeat, as
            // both English variants show "English", but codes are distinct.
            return listOf(
                NativeLanguageResourceFiles("en-US", "English (US)", "English"),
                NativeLanguageResourceFiles("pl-PL", "Polish", "Polski"),
                NativeLanguageResourceFiles("es-MX", "Spanish (Mexico)", "Español"),
                NativeLanguageResourceFiles("fr-FR", "French", "Français"),
                NativeLanguageResourceFiles("de-DE", "German", "Deutsch"),
                NativeLanguageResourceFiles("la-LA", "Latin", "Latina"),
                NativeLanguageResourceFiles("mn-MN", "Mongolian", "Монгол"),
                NativeLanguageResourceFiles("pt-PT", "Portuguese", "Português"),
                NativeLanguageResourceFiles("en-IN", "English (India)", "English"),
                NativeLanguageResourceFiles("it-IT", "Italian", "Italiano"),
                NativeLanguageResourceFiles("ru-RU", "Russian", "Русский"),
                NativeLanguageResourceFiles("ja-JP", "Japanese", "日本語"),
                NativeLanguageResourceFiles("ko-KR", "Korean", "한국어"),
                NativeLanguageResourceFiles("zh-CN", "Chinese (Simplified)", "中文"),
                NativeLanguageResourceFiles("ar-SA", "Arabic", "العربية"),
                NativeLanguageResourceFiles("hi-IN", "Hindi", "हिन्दी"),
                NativeLanguageResourceFiles("tr-TR", "Turkish", "Türkçe"),
                NativeLanguageResourceFiles("nl-NL", "Dutch", "Nederlands"),
                NativeLanguageResourceFiles("sv-SE", "Swedish", "Svenska"),
                NativeLanguageResourceFiles("da-DK", "Danish", "Dansk"),
                NativeLanguageResourceFiles("no-NO", "Norwegian", "Norsk"),
                NativeLanguageResourceFiles("fi-FI", "Finnish", "Suomi"),
                NativeLanguageResourceFiles("cs-CZ", "Czech", "Čeština"),
                NativeLanguageResourceFiles("hu-HU", "Hungarian", "Magyar"),
                NativeLanguageResourceFiles("ro-RO", "Romanian", "Română"),
                NativeLanguageResourceFiles("sk-SK", "Slovak", "Slovenčina"),
                NativeLanguageResourceFiles("bg-BG", "Bulgarian", "Български"),
                NativeLanguageResourceFiles("hr-HR", "Croatian", "Hrvatski"),
                NativeLanguageResourceFiles("et-EE", "Estonian", "Eesti"),
                NativeLanguageResourceFiles("lv-LV", "Latvian", "Latviešu"),
                NativeLanguageResourceFiles("lt-LT", "Lithuanian", "Lietuvių"),
                NativeLanguageResourceFiles("sl-SI", "Slovenian", "Slovenščina"),
                NativeLanguageResourceFiles("el-GR", "Greek", "Ελληνικά"),
                NativeLanguageResourceFiles("he-IL", "Hebrew", "עברית"),
                NativeLanguageResourceFiles("th-TH", "Thai", "ไทย"),
                NativeLanguageResourceFiles("vi-VN", "Vietnamese", "Tiếng Việt"),
                NativeLanguageResourceFiles("uk-UA", "Ukrainian", "Українська"),
                NativeLanguageResourceFiles("ca-ES", "Catalan", "Català")
            )
        }
        
        /**
         * Find language by code
         */
        fun findByCode(code: String): NativeLanguageResourceFiles? {
            // Exact, case-sensitive match over the rebuilt list, returning the first hit or null,
            // so "pl-PL" finds Polish while "pl-pl" or "pl" give null.
            return getAllLanguages().find { it.languageCode == code }
        }
    }
}
