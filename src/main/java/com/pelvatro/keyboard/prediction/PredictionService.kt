package com.pelvatro.keyboard.prediction

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.pelvatro.app.MyProvider
import com.pelvatro.keyboard.data.api.PredictionApi
import com.pelvatro.keyboard.data.model.Prediction
import com.pelvatro.utils.MyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PredictionService(private val context: Context) {

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var predictionApi: PredictionApi? = null
    private var currentJob: Job? = null

    private var cachedBearerToken: String? = null
    private var tokenExpiry: Long = 0

    private val predictionCache = mutableMapOf<String, List<Prediction>>()
    private val maxCacheSize = 100

    var onPredictionsReady: ((List<Prediction>) -> Unit)? = null

    fun initializeApi(api: PredictionApi) {
        predictionApi = api
    }

    private suspend fun getBearerToken(): String? {
        // A cached token is reused only while more than five minutes (300000 ms) remain before its
        // recorded expiry; otherwise a new one is fetched.
        if (cachedBearerToken != null && System.currentTimeMillis() < tokenExpiry - 300000) {
            return cachedBearerToken
        }

        // Every branch below must resume exactly once, because resuming a continuation twice
        // throws. The Firebase branch resumes later from the task's completion listener.
        return suspendCoroutine { continuation ->
            try {
                // Try to get Firebase ID token first
                val currentUser = FirebaseAuth.getInstance().currentUser
                if (currentUser != null) {
                    currentUser.getIdToken(false).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val token = task.result?.token
                            if (token != null) {
                                cachedBearerToken = "Bearer $token"
                                // With the five-minute margin, this token is reused for about 55
                                // minutes.
                                tokenExpiry = System.currentTimeMillis() + 3600000 // 1 hour
                                MyUtils.println("Got Firebase ID token for predictions")
                            }
                            // A successful task with a null token leaves the previously cached
                            // value, or null, as the result.
                            continuation.resume(cachedBearerToken)
                        } else {
                            MyUtils.println("Failed to get Firebase token: ${task.exception?.message}")
                            // Keep whatever token is already cached
                            continuation.resume(cachedBearerToken)
                        }
                    }
                } else {
                    // Fallback to Firebase instance ID
                    val instanceId = MyProvider.get(context).firebaseInstanceId
                    // An empty instance ID leaves the cache and expiry unchanged.
                    if (instanceId.isNotEmpty()) {
                        cachedBearerToken = "Bearer $instanceId"
                        // With the margin, this value is reused for about 23 hours 55 minutes.
                        tokenExpiry = System.currentTimeMillis() + 86400000 // 24 hours
                    }
                    continuation.resume(cachedBearerToken)
                }
            } catch (e: Exception) {
                MyUtils.println("Error getting bearer token: ${e.message}")
                continuation.resume(cachedBearerToken)
            }
        }
    }

    fun getPredictions(
        currentWord: String,
        previousWords: List<String>,
        languageCode: String
    ) {
        currentJob?.cancel()

        // Immediately get local predictions (instant)
        val localPredictions = getLocalPredictions(currentWord, previousWords, languageCode)
        // Runs on the caller's thread before returning. With no callback set, the results are
        // dropped.
        onPredictionsReady?.invoke(localPredictions)

        MyUtils.println("Local predictions returned: ${localPredictions.map { it.word }}")
    }

    /**
     * Get predictions from offline dictionaries
     * Returns up to 3 predictions in priority order:
     * - With no current word: next words (from n-gram model)
     * - Otherwise: autocorrect or the typed word, completions of the prefix,
     *   then phrases from the n-gram model
     */
    fun getLocalPredictions(
        currentWord: String,
        previousWords: List<String>,
        languageCode: String
    ): List<Prediction> {
        val results = mutableListOf<Prediction>()

        if (currentWord.isEmpty()) {
            // Next word predictions (after space or start of sentence)
            val nextWords = NgramDictionaries.getNextWordPredictions(languageCode, previousWords, 3)
            // Scores fall by 0.1 per rank, so three words score 1.0, 0.9 and 0.8.
            results.addAll(nextWords.mapIndexed { index, word ->
                Prediction(word, "nextword", 1.0f - (index * 0.1f), false)
            })
        } else {
            // 1. Check for autocorrect
            val corrections = AutocorrectEngine.getAutocorrections(currentWord, languageCode, 1)
            if (corrections.isNotEmpty()) {
                // Only one correction is requested, and it takes the first slot in place of the
                // typed word.
                results.add(corrections[0])
            } else {
                // Add current word as first option (user's typed word)
                results.add(Prediction(currentWord, "current", 1.0f, true))
            }

            // 2. Word completions
            val completions = FrequencyDictionaries.getWordsWithPrefix(languageCode, currentWord, 4)
            // Scores run 0.9, 0.8, 0.7, 0.6. Since the first slot is already filled, at most two
            // completions survive the limit of 3.
            results.addAll(completions.mapIndexed { index, word ->
                Prediction(word, "completion", 0.9f - (index * 0.1f), true)
            })

            // 3. If we have previous context, add n-gram phrase suggestions
            if (previousWords.isNotEmpty()) {
                // For example, previous ["i", "want"] with current "to" gives context ["want",
                // "to"], and a prediction "be" becomes the phrase "to be".
                val contextualWords = previousWords + currentWord
                val ngramPredictions = NgramDictionaries.getNextWordPredictions(
                    languageCode,
                    contextualWords.takeLast(2),
                    2
                )
                // Phrases appear only if fewer than three distinct entries come before them.
                results.addAll(ngramPredictions.map { Prediction("$currentWord $it", "phrase", 0.7f, true) })
            }
        }

        // Deduplicate and limit to 3
        return results
            .distinctBy { it.word.lowercase() }
            .take(3)
    }

    /**
     * Cloud predictions are disabled; always returns an empty list.
     */
    @Suppress("UNUSED_PARAMETER")
    @Deprecated("Cloud predictions disabled - using local engine only")
    private suspend fun getCloudPredictions(
        currentWord: String,
        previousWords: List<String>,
        languageCode: String
    ): List<Prediction> {
        return emptyList()
    }

    /**
     * Merge local predictions with cloud predictions
     * Priority:
     * 1. Autocorrect (if the first local prediction is one) - always first
     * 2. Cloud predictions
     * 3. Local predictions
     */
    private fun mergePredictions(
        local: List<Prediction>,
        cloud: List<Prediction>
    ): List<Prediction> {
        val merged = mutableListOf<Prediction>()

        // 1. Autocorrect first (if local starts with it)
        val autocorrect = local.firstOrNull()
        // The first local entry is promoted only if its type is exactly "autocorrect".
        if (autocorrect?.type == "autocorrect") {
            merged.add(autocorrect)
        }

        // 2. Cloud predictions (skip duplicates with autocorrect)
        merged.addAll(cloud.filter { cloudPred ->
            !merged.any { it.word.equals(cloudPred.word, ignoreCase = true) }
        })

        // 3. Fill with local predictions
        val localFiltered = local.filter { localPred ->
            !merged.any { it.word.equals(localPred.word, ignoreCase = true) }
        }
        // Local entries are checked only against entries already merged, not against each other.
        merged.addAll(localFiltered)

        // Limit to 3 predictions
        return merged.take(3)
    }

    fun cancel() {
        currentJob?.cancel()
    }

    fun clearCache() {
        predictionCache.clear()
    }

    fun destroy() {
        cancel()
        // After this the scope cannot start new coroutines, so the service cannot be reused.
        scope.cancel()
    }
}
