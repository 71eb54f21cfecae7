/*
 * Loads word-frequency dictionaries from app assets into tries, keeps one per two-letter language
 * code, and caches them in a concurrent map. Every lookup (prefix suggestions, fuzzy matches,
 * validity) goes through getDictionary, which normalizes the code and returns the cached trie or
 * loads and stores it. Loading reads lines of "word,frequency" from the dictionaries asset folder.
 * preloadDictionaries fills the cache in the background, and clearCache makes later calls read the
 * files again.
 */
package com.pelvatro.keyboard.dictionary

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object DictionaryManager {
    private const val TAG = "DictionaryManager"
    private const val DICTIONARIES_FOLDER = "dictionaries"
    
    /**
     * The map is concurrent because the preload thread and calling threads both read and write it.
     */
    private val dictionaryCache = ConcurrentHashMap<String, TrieDictionary>()
    
    // Mapping of language codes to dictionary file names
    private val languageToFile = mapOf(
        "en" to "en.txt",
        "pl" to "pl.txt", 
        "de" to "de.txt",
        "es" to "es.txt",
        "fr" to "fr.txt",
        "it" to "it.txt",
        "pt" to "pt.txt",
        "ru" to "ru.txt"
    )
    
    /**
     * Get dictionary for the specified language code
     */
    fun getDictionary(context: Context, languageCode: String): TrieDictionary? {
        // Normalizes by lowercasing and keeping two characters: "en-US" becomes "en" and "PL"
        // becomes "pl"; an empty code stays empty and finds no file.
        val normalizedCode = languageCode.lowercase().take(2)
        
        // A failed load returns null and is not stored, so each later call for that language tries
        // to load again.
        return dictionaryCache[normalizedCode] ?: loadDictionary(context, normalizedCode)?.also {
            dictionaryCache[normalizedCode] = it
        }
    }
    
    /**
     * Get dictionary for the current device locale
     */
    fun getDictionaryForCurrentLocale(context: Context): TrieDictionary? {
        val locale = Locale.getDefault()
        // Only the language part is used, so "de" is passed for any German locale.
        return getDictionary(context, locale.language)
    }
    
    /**
     * Preload the given dictionaries in background
     */
    fun preloadDictionaries(context: Context, languageCodes: List<String>) {
        // Runs on a plain thread and returns at once; the log counts the requested codes, not the
        // dictionaries that loaded.
        Thread {
            languageCodes.forEach { code ->
                getDictionary(context, code)
            }
            Log.d(TAG, "Preloaded ${languageCodes.size} dictionaries")
        }.start()
    }
    
    /**
     * Clear dictionary cache
     */
    fun clearCache() {
        dictionaryCache.clear()
        Log.d(TAG, "Dictionary cache cleared")
    }
    
    /**
     * Check if language is supported
     */
    fun isLanguageSupported(languageCode: String): Boolean {
        // Uses the same normalization as getDictionary but never loads a file.
        val normalizedCode = languageCode.lowercase().take(2)
        return languageToFile.containsKey(normalizedCode)
    }
    
    /**
     * Get all supported language codes
     */
    fun getSupportedLanguages(): List<String> {
        return languageToFile.keys.toList()
    }
    
    /**
     * Get word suggestions for a given prefix
     */
    fun getSuggestions(context: Context, languageCode: String, prefix: String, maxResults: Int = 10): List<String> {
        // A blank prefix returns early, before any dictionary is loaded.
        if (prefix.isBlank()) return emptyList()
        
        val dictionary = getDictionary(context, languageCode) ?: return emptyList()
        // The prefix is lowercased before it is looked up in the trie.
        return dictionary.getWordsWithPrefix(prefix.lowercase(), maxResults)
    }
    
    /**
     * Get fuzzy matches for potentially misspelled words
     */
    fun getFuzzySuggestions(
        context: Context, 
        languageCode: String, 
        word: String,
        maxDistance: Int = 2,
        maxResults: Int = 5
    ): List<String> {
        if (word.isBlank()) return emptyList()
        
        val dictionary = getDictionary(context, languageCode) ?: return emptyList()
        // The word is lowercased before it goes to the trie's fuzzy search.
        return dictionary.getFuzzyMatches(word.lowercase(), maxDistance, maxResults)
    }
    
    /**
     * Check if word exists in dictionary
     */
    fun isValidWord(context: Context, languageCode: String, word: String): Boolean {
        if (word.isBlank()) return false
        
        val dictionary = getDictionary(context, languageCode) ?: return false
        return dictionary.contains(word.lowercase())
    }
    
    /**
     * Returns null for an unmapped code or for any exception while reading, such as a missing
     * asset.
     */
    private fun loadDictionary(context: Context, languageCode: String): TrieDictionary? {
        return try {
            val fileName = languageToFile[languageCode]
            if (fileName == null) {
                Log.w(TAG, "No dictionary file for language: $languageCode")
                // This return leaves the function itself, so nothing further is logged.
                return null
            }
            
            val dictionary = TrieDictionary()
            var wordCount = 0
            
            // The use blocks close the stream and the reader even if reading throws.
            context.assets.open("$DICTIONARIES_FOLDER/$fileName").use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.lineSequence()
                        .filter { it.isNotBlank() && !it.startsWith("#") }
                        .forEach { line ->
                            val parts = line.split(",")
                            // Lines without a comma are skipped. "hello,42" inserts "hello" with
                            // 42, "hello,abc" inserts it with 0, and "a,b,c" ignores "c".
                            if (parts.size >= 2) {
                                val word = parts[0].trim()
                                val frequency = parts[1].trim().toIntOrNull() ?: 0
                                if (word.isNotBlank()) {
                                    dictionary.insert(word, frequency)
                                    // The count goes up on every insert, so a word that appears
                                    // twice is counted twice.
                                    wordCount++
                                }
                            }
                        }
                }
            }
            
            Log.d(TAG, "Loaded dictionary for $languageCode: $wordCount words")
            dictionary
            
        } catch (e: Exception) {
            // Only the exception message is logged, and the caller receives null.
            Log.e(TAG, "Failed to load dictionary for $languageCode: ${e.message}")
            null
        }
    }
}
