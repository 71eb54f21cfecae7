/*
 * Supplies spelling checks and word suggestions for Latin-script languages by querying
 * PelvatroDictionaryBridge with the subtype's primary language code, and serves a bundled JSON
 * word-to-frequency map for word listing and frequency lookups. preload asks the bridge for a
 * language's dictionary once per code and fills the shared, lock-guarded map from assets the first
 * time it finds it empty. spell and suggest go straight to the bridge, while getListOfWords and
 * getFrequencyForWord read only the bundled map and return empty or zero results until preload has
 * filled it.
 */
package dev.garroren.florisboard.ime.nlp.latin

import android.content.Context
import android.util.Log
import dev.garroren.florisboard.appContext
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.editor.EditorContent
import dev.garroren.florisboard.ime.nlp.SpellingProvider
import dev.garroren.florisboard.ime.nlp.SpellingResult
import dev.garroren.florisboard.ime.nlp.SuggestionCandidate
import dev.garroren.florisboard.ime.nlp.SuggestionProvider
import dev.garroren.florisboard.ime.nlp.WordSuggestionCandidate
import dev.garroren.florisboard.lib.devtools.flogDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.florisboard.lib.android.readText
import org.florisboard.lib.kotlin.GuardedByLock

class LatinLanguageProvider(context: Context) : SpellingProvider, SuggestionProvider {
    private val appContext by context.appContext()
    /**
     * Word to raw frequency, touched only inside withLock so the one-time fill in preload and the
     * reads in getListOfWords and getFrequencyForWord do not interleave.
     */
    private val wordData = GuardedByLock(mutableMapOf<String, Int>())
    private val wordDataSerializer = MapSerializer(String.serializer(), Int.serializer())
    
    /**
     * Language codes whose dictionary was already requested from the bridge; this set is not
     * guarded by the lock and is cleared by destroy so a later preload requests again.
     */
    private val preloadedLanguages = mutableSetOf<String>()

    override val providerId = ProviderId

    override suspend fun create() {
        Log.d(TAG, "LatinLanguageProvider created")
    }

    override suspend fun preload(subtype: Subtype) = withContext(Dispatchers.IO) {
        // Only the language part is used, so subtypes for en-US and en-GB both resolve to "en" and
        // share one dictionary.
        val languageCode = subtype.primaryLocale.language
        
        if (languageCode !in preloadedLanguages) {
            if (PelvatroDictionaryBridge.isLanguageSupported(languageCode)) {
                // The return value is discarded; the call only makes the bridge load the
                // dictionary, and unsupported codes are never recorded, so they are checked again
                // on each preload.
                PelvatroDictionaryBridge.getDictionary(appContext, languageCode)
                preloadedLanguages.add(languageCode)
                Log.d(TAG, "Preloaded Pelvatro dictionary for: $languageCode")
            } else {
                Log.d(TAG, "No Pelvatro dictionary available for: $languageCode")
            }
        }
        
        // The bundled word list serves as fallback data for word listing and frequencies
        wordData.withLock { wordData ->
            if (wordData.isEmpty()) {
                // A failed read or parse leaves the map empty, so the next preload tries again.
                try {
                    val json = appContext.assets.readText("ime/dict/data.json")
                    wordData.putAll(Json.decodeFromString(wordDataSerializer, json))
                } catch (e: Exception) {
                    Log.w(TAG, "Could not load fallback dictionary: ${e.message}")
                }
            }
        }
    }

    override suspend fun spell(
        subtype: Subtype,
        word: String,
        precedingWords: List<String>,
        followingWords: List<String>,
        maxSuggestionCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean
    ): SpellingResult {
        val languageCode = subtype.primaryLocale.language
        
        // Checking validity first keeps known words out of the costlier fuzzy search.
        if (PelvatroDictionaryBridge.isValidWord(appContext, languageCode, word)) {
            return SpellingResult.validWord()
        }
        
        val fuzzySuggestions = PelvatroDictionaryBridge.getFuzzySuggestions(
            appContext, languageCode, word, maxDistance = 2, maxResults = maxSuggestionCount
        )
        
        if (fuzzySuggestions.isNotEmpty()) {
            return SpellingResult.typo(fuzzySuggestions.toTypedArray())
        }
        
        // When no word lies within edit distance 2, the input is reported as valid rather than as
        // a typo with no suggestions.
        return SpellingResult.validWord()
    }

    override suspend fun suggest(
        subtype: Subtype,
        content: EditorContent,
        maxCandidateCount: Int,
        allowPossiblyOffensive: Boolean,
        isPrivateSession: Boolean
    ): List<SuggestionCandidate> {
        val composing = content.composingText
        if (composing.isBlank()) {
            return emptyList()
        }
        
        val languageCode = subtype.primaryLocale.language
        val prefix = composing.toString()
        
        val pelvatroSuggestions = PelvatroDictionaryBridge.getSuggestions(
            appContext, languageCode, prefix, maxCandidateCount
        )
        
        // Fuzzy matching starts only at three typed characters and is kept narrow, distance 1 and
        // at most three results.
        val fuzzySuggestions = if (prefix.length >= 3) {
            PelvatroDictionaryBridge.getFuzzySuggestions(
                appContext, languageCode, prefix, maxDistance = 1, maxResults = 3
            )
        } else {
            emptyList()
        }
        
        // Prefix results come first and distinct keeps the first occurrence, so a word found by
        // both searches keeps its prefix-list position before the list is capped.
        val allSuggestions = (pelvatroSuggestions + fuzzySuggestions)
            .distinct()
            .take(maxCandidateCount)
        
        if (allSuggestions.isEmpty()) {
            return emptyList()
        }
        
        return allSuggestions.mapIndexed { index, suggestion ->
            val isExactMatch = suggestion.equals(prefix, ignoreCase = true)
            val isPrefixMatch = suggestion.startsWith(prefix, ignoreCase = true)
            
            // Exact matches rank highest; other candidates lose confidence by their position
            val score = when {
                isExactMatch -> 1.0
                // For example a prefix match at index 2 scores about 0.7, while a non-prefix match
                // at index 7 falls to about 0.0 and is raised to 0.1 by coerceIn.
                isPrefixMatch -> 0.9 - (index * 0.1)
                else -> 0.7 - (index * 0.1)
            }.coerceIn(0.1, 1.0)
            
            // Only a first candidate that equals the composing text, ignoring case, may be
            // auto-committed.
            WordSuggestionCandidate(
                text = suggestion,
                secondaryText = null,
                confidence = score,
                isEligibleForAutoCommit = isExactMatch && index == 0,
                isEligibleForUserRemoval = false,
                sourceProvider = this
            )
        }
    }

    override suspend fun notifySuggestionAccepted(subtype: Subtype, candidate: SuggestionCandidate) {
        flogDebug { "Suggestion accepted: ${candidate.text}" }
    }

    override suspend fun notifySuggestionReverted(subtype: Subtype, candidate: SuggestionCandidate) {
        flogDebug { "Suggestion reverted: ${candidate.text}" }
    }

    override suspend fun removeSuggestion(subtype: Subtype, candidate: SuggestionCandidate): Boolean {
        flogDebug { "Remove suggestion requested: ${candidate.text}" }
        // Nothing is ever removed, so callers always get false.
        return false
    }
    
    override suspend fun getListOfWords(subtype: Subtype): List<String> {
        // The subtype is ignored; the keys are copied under the lock, so the returned list does
        // not change with the map.
        return wordData.withLock { it.keys.toList() }
    }
    
    override suspend fun getFrequencyForWord(subtype: Subtype, word: String): Double {
        // Raw values are divided by 255, so a stored 51 gives 0.2, and a word absent from the map
        // gives 0.0.
        return wordData.withLock { it.getOrDefault(word, 0).toDouble() / 255.0 }
    }

    override suspend fun destroy() {
        Log.d(TAG, "LatinLanguageProvider destroyed")
        // The word map is not cleared, so it stays loaded and a later preload does not read the
        // asset again.
        preloadedLanguages.clear()
    }

    companion object {
        private const val TAG = "LatinLanguageProvider"
        const val ProviderId: String = "org.florisboard.nlp.providers.latin"
    }
}
