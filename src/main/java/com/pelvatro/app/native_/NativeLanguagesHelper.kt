package com.pelvatro.app.native_

/**
 * Helper utilities for managing native languages
 */
object NativeLanguagesHelper {
    
    /**
     * Get all supported languages
     */
    fun getAllLanguages(): List<NativeLanguageResourceFiles> {
        return NativeLanguageResourceFiles.getAllLanguages()
    }
    
    /**
     * Get installed languages (all languages are considered installed)
     */
    fun getInstalledLanguages(): List<NativeLanguageResourceFiles> {
        // This is the same list as getAllLanguages, because every entry defaults to downloaded.
        return getAllLanguages()
    }
    
    /**
     * Check if language is installed
     */
    fun isLanguageInstalled(languageCode: String): Boolean {
        return NativeLanguageResourceFiles.findByCode(languageCode) != null
    }
    
    /**
     * Download language (nothing is downloaded; reports whether the language is known)
     */
    fun downloadLanguage(languageCode: String, callback: (Boolean) -> Unit) {
        // The callback runs synchronously before this returns. It gets false for a code that is
        // not in the list.
        callback(isLanguageInstalled(languageCode))
    }
    
    /**
     * Get language display name
     */
    fun getLanguageDisplayName(languageCode: String): String {
        // An unknown code falls back to the code itself, so callers always get a string back;
        // getLanguageNativeName does the same.
        return NativeLanguageResourceFiles.findByCode(languageCode)?.displayName ?: languageCode
    }
    
    /**
     * Get language native name
     */
    fun getLanguageNativeName(languageCode: String): String {
        return NativeLanguageResourceFiles.findByCode(languageCode)?.nativeName ?: languageCode
    }
    
    /**
     * Get available languages for selection
     */
    fun getAvailableLanguages(): List<Pair<String, String>> {
        return getAllLanguages().map { 
            Pair(it.languageCode, it.displayName) 
        }
    }
}
