package com.pelvatro.keyboard.learning

import android.content.Context
import android.util.Log
import com.pelvatro.keyboard.dictionary.TrieDictionary
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * UserLearningService - Singleton service for learning user typing patterns.
 * 
 * Features:
 * - Records words as they're typed, selected, and accepted
 * - Boosts learned words in predictions (highest priority - highest frequency)
 * - Maintains in-memory cache for fast lookups during typing
 * - Persists learned data to the learning database
 * - Supports bigram prediction (word sequences)
 */
object UserLearningService {
    
    private const val TAG = "UserLearningService"
    
    // Configuration
    private const val CACHE_SIZE = 2000          // In-memory cache size
    private const val MIN_WORD_LENGTH = 2
    private const val MAX_WORD_LENGTH = 30
    private const val FREQUENCY_BOOST_MULTIPLIER = 50  // How much to boost learned words
    
    // In-memory cache for fast lookups during typing
    private val frequencyCache = ConcurrentHashMap<String, Int>()
    private val bigramCache = ConcurrentHashMap<String, MutableList<String>>()
    
    // Database reference
    private var database: UserLearningDatabase? = null
    private var isInitialized = false
    
    // Coroutine scope for async operations
    private val scope = CoroutineScope(Dispatchers.IO)
    
    /**
     * Initialize the learning service. Must be called before use.
     * @param context Application context
     */
    fun initialize(context: Context) {
        // Repeat calls do nothing. If the database constructor throws, the flag stays false so a
        // later call retries. Meanwhile database stays null and every database call below is
        // skipped through ?.
        if (isInitialized) return
        
        try {
            database = UserLearningDatabase(context.applicationContext)
            isInitialized = true
            Log.d(TAG, "UserLearningService initialized")
            
            // Preload cache with top words for each language
            scope.launch {
                preloadCache()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize UserLearningService", e)
        }
    }
    
    /**
     * Record a word usage (called when user types or selects a word).
     * 
     * @param word The word that was used
     * @param type How the word was used (typed, selected, autocorrect, completion)
     * @param languageCode Language code (e.g., "en", "pl")
     * @param contextBefore Previous word for bigram (optional)
     */
    fun recordWordUsage(
        word: String, 
        type: LearnedWord.WordType = LearnedWord.WordType.TYPED,
        languageCode: String,
        contextBefore: String? = null
    ) {
        // Validate word
        if (!isValidWord(word)) return
        
        // lowercase() uses the invariant locale, so keys do not depend on the device locale.
        val normalizedWord = word.trim().lowercase()
        val normalizedContext = contextBefore?.trim()?.lowercase()
        
        // Update in-memory cache immediately
        val cacheKey = "$normalizedWord@$languageCode"
        frequencyCache[cacheKey] = (frequencyCache[cacheKey] ?: getWordFrequency(normalizedWord, languageCode)) + 1
        
        // Update bigram cache
        if (normalizedContext != null && normalizedContext.isNotBlank()) {
            val bigramKey = "$normalizedContext@$languageCode"
            // The list is copied and then swapped in whole, so a reader that already took the old
            // list from the map never sees it change.
            val list = bigramCache[bigramKey]?.toMutableList() ?: mutableListOf()
            if (!list.contains(normalizedWord)) {
                // The list holds up to 10 followers with the newest first-seen word at index 0. A
                // word already in the list keeps its place and is not moved forward.
                list.add(0, normalizedWord) // Add to front
                if (list.size > 10) list.removeLast() // Keep top 10
                bigramCache[bigramKey] = list
            }
        }
        
        // Persist to database asynchronously
        scope.launch {
            try {
                database?.recordWordUsage(normalizedWord, languageCode, type, normalizedContext)
                Log.d(TAG, "Recorded word usage: '$normalizedWord' (type=$type, lang=$languageCode)")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to record word usage", e)
            }
        }
    }
    
    /**
     * Convenience method for when a word is committed (typed and accepted).
     */
    fun onWordCommitted(word: String, languageCode: String, previousWord: String? = null) {
        recordWordUsage(word, LearnedWord.WordType.TYPED, languageCode, previousWord)
    }
    
    /**
     * Convenience method for when user selects a prediction.
     */
    fun onPredictionSelected(word: String, isAutocorrect: Boolean, languageCode: String, previousWord: String? = null) {
        val type = if (isAutocorrect) {
            LearnedWord.WordType.AUTOCORRECT
        } else {
            LearnedWord.WordType.COMPLETION
        }
        recordWordUsage(word, type, languageCode, previousWord)
    }
    
    /**
     * Get the learned frequency of a specific word.
     * Fast lookup from in-memory cache.
     * 
     * @param word The word to check
     * @param languageCode Language code
     * @return Frequency count (0 if not learned)
     */
    fun getWordFrequency(word: String, languageCode: String): Int {
        if (!isValidWord(word)) return 0
        
        val normalizedWord = word.trim().lowercase()
        val cacheKey = "$normalizedWord@$languageCode"
        
        // A value found in the database is not written back to the cache. Every miss runs a
        // synchronous lookup on the caller's thread.
        return frequencyCache[cacheKey] ?: run {
            // Fallback to database if not in cache
            try {
                database?.getWordFrequency(word, languageCode) ?: 0
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get word frequency", e)
                0
            }
        }
    }
    
    /**
     * Check if a word has been learned (appears in user's vocabulary).
     */
    fun isKnownWord(word: String, languageCode: String): Boolean {
        return getWordFrequency(word, languageCode) > 0
    }
    
    /**
     * Get frequency boost for prediction scoring.
     * Returns a high value to strongly prioritize learned words.
     */
    fun getFrequencyBoost(word: String, languageCode: String): Int {
        val frequency = getWordFrequency(word, languageCode)
        // Example: a frequency of 3 gives a boost of 150, and an unlearned word gives 0.
        return frequency * FREQUENCY_BOOST_MULTIPLIER
    }
    
    /**
     * Get learned words matching a prefix.
     * Used to supplement static dictionary predictions.
     */
    fun getLearnedWordsWithPrefix(
        languageCode: String, 
        prefix: String, 
        limit: Int = 10
    ): List<Pair<String, Int>> {
        if (prefix.isBlank()) return emptyList()
        
        return try {
            database?.getWordsWithPrefix(languageCode, prefix, limit) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get words with prefix", e)
            emptyList()
        }
    }
    
    /**
     * Get predicted next words based on bigram frequency.
     * Used for word sequence prediction.
     */
    fun getNextWordPredictions(
        languageCode: String,
        previousWord: String,
        limit: Int = 5
    ): List<String> {
        // A blank previous word yields no predictions, and neither the cache nor the database is
        // queried.
        if (previousWord.isBlank()) return emptyList()
        
        val normalizedPrev = previousWord.trim().lowercase()
        val bigramKey = "$normalizedPrev@$languageCode"
        
        // Check in-memory cache first
        bigramCache[bigramKey]?.takeIf { it.isNotEmpty() }?.let { cached ->
            return cached.take(limit)
        }
        
        // Fallback to database
        return try {
            database?.getNextWordPredictions(languageCode, previousWord, limit)
                ?.map { it.first } ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get next word predictions", e)
            emptyList()
        }
    }
    
    /**
     * Boost predictions based on learned data.
     * Takes a list of predictions and reorders them based on user's learned frequencies.
     */
    fun boostPredictions(
        predictions: List<String>,
        languageCode: String,
        previousWord: String? = null
    ): List<String> {
        // An empty input is returned as the same instance.
        if (predictions.isEmpty()) return predictions
        
        // Get next-word predictions for context bonus
        val nextWordSet = if (previousWord != null) {
            getNextWordPredictions(languageCode, previousWord, 5).toSet()
        } else {
            emptySet()
        }
        
        // Score each prediction
        val scored = predictions.map { prediction ->
            var score = getWordFrequency(prediction, languageCode)
            
            // Bonus for context-aware prediction
            if (nextWordSet.contains(prediction.lowercase())) {
                // A bigram match gets a flat 10000 (50 * 200) whatever its frequency. Other tiers
                // add to the count: 12 becomes 5012, 7 becomes 2007, 3 becomes 1003, and 0 stays
                // 0.
                score = FREQUENCY_BOOST_MULTIPLIER * 200 // Strong boost for bigram match
            } else if (score > 10) {
                // Learned word - boost significantly
                score += FREQUENCY_BOOST_MULTIPLIER * 100
            } else if (score > 5) {
                // Frequently typed - medium boost
                score += FREQUENCY_BOOST_MULTIPLIER * 40
            } else if (score > 0) {
                // Known word - small boost
                score += FREQUENCY_BOOST_MULTIPLIER * 20
            } else {
                score = 0
            }
            
            prediction to score
        }
        
        // Sort by score descending, then by original order
        return scored.sortedByDescending { it.second }.map { it.first }
    }
    
    /**
     * Apply user learning to dictionary for persistent boosts.
     */
    suspend fun applyLearningToDictionary(dictionary: TrieDictionary, languageCode: String) {
        withContext(Dispatchers.IO) {
            try {
                // If there is no database, the block returns before the loop and the log line.
                val topWords = database?.getLearnedWords(languageCode, 1000) ?: return@withContext
                
                for (word in topWords) {
                    dictionary.insertOrUpdateWithBoost(
                        word.word, 
                        word.frequency * FREQUENCY_BOOST_MULTIPLIER
                    )
                }
                
                Log.d(TAG, "Applied ${topWords.size} learned words to dictionary for $languageCode")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to apply learning to dictionary", e)
            }
        }
    }
    
    /**
     * Remove a word from learned data.
     */
    fun deleteWord(word: String, languageCode: String) {
        val normalizedWord = word.trim().lowercase()
        val cacheKey = "$normalizedWord@$languageCode"
        
        frequencyCache.remove(cacheKey)
        
        scope.launch {
            try {
                database?.deleteWord(word, languageCode)
                Log.d(TAG, "Deleted word '$word' from learning")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to delete word", e)
            }
        }
    }
    
    /**
     * Clear all learning data for a language (or all languages).
     */
    fun clearLearning(languageCode: String? = null) {
        if (languageCode != null) {
            // Clear specific language from cache
            frequencyCache.entries.removeIf { it.key.endsWith("@$languageCode") }
            bigramCache.entries.removeIf { it.key.endsWith("@$languageCode") }
        } else {
            // Clear all
            frequencyCache.clear()
            bigramCache.clear()
        }
        
        scope.launch {
            try {
                database?.clearLearning(languageCode)
                Log.d(TAG, "Cleared learning data${if (languageCode != null) " for $languageCode" else ""}")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to clear learning", e)
            }
        }
    }
    
    /**
     * Get learning statistics for a language.
     */
    fun getStats(languageCode: String): UserLearningDatabase.LearningStats? {
        return try {
            database?.getStats(languageCode)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get stats", e)
            null
        }
    }
    
    /**
     * Preload the cache with frequently used words from all languages.
     */
    private suspend fun preloadCache() = withContext(Dispatchers.IO) {
        try {
            // Only these languages are preloaded. Words learned in any other language are served
            // only through the database fallback.
            val languages = listOf("en", "pl", "de", "es", "fr", "it", "pt", "ru", "pcm", "yo", "ig", "ha")
            
            for (lang in languages) {
                val words = database?.getLearnedWords(lang, 200) ?: continue
                for (word in words) {
                    val cacheKey = "${word.word}@${word.languageCode}"
                    // The stored frequency is written only when the key is absent, so a value
                    // already held for that key is kept.
                    frequencyCache.putIfAbsent(cacheKey, word.frequency)
                }
            }
            
            Log.d(TAG, "Cache preloaded with ${frequencyCache.size} entries")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to preload cache", e)
        }
    }
    
    /**
     * Validate that a word should be tracked.
     */
    private fun isValidWord(word: String): Boolean {
        val trimmed = word.trim()
        
        // Length check
        if (trimmed.length < MIN_WORD_LENGTH || trimmed.length > MAX_WORD_LENGTH) {
            return false
        }
        
        // Must contain at least one letter
        if (!trimmed.firstOrNull { it.isLetter() }.let { it != null }) {
            return false
        }
        
        // Don't store URLs or emails (heuristic)
        if (trimmed.contains("@") || trimmed.contains("://")) {
            return false
        }
        
        return true
    }
}

/**
 * Helper function to insert or update a word with a custom boost in the TrieDictionary.
 */
fun TrieDictionary.insertOrUpdateWithBoost(word: String, boostAmount: Int) {
    // boostAmount is passed straight through as the second argument of insert.
    insert(word, boostAmount)
}
