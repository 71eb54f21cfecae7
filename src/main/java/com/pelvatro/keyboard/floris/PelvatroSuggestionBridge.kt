package com.pelvatro.keyboard.floris

import android.util.Log

import androidx.compose.ui.graphics.vector.ImageVector

import com.pelvatro.keyboard.model.SuggestionModel

import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.ime.nlp.NlpManager
import dev.garroren.florisboard.ime.nlp.SuggestionCandidate
import dev.garroren.florisboard.ime.nlp.SuggestionProvider

/**
 * PelvatroSuggestionBridge - Pushes Pelvatro suggestions directly to FlorisBoard's Smartbar.
 *
 * This bridge uses FlorisBoard's NlpManager to push suggestions directly.
 */
object PelvatroSuggestionBridge {
    private const val TAG = "PelvatroSuggestionBridge"

    /**
     * Push Pelvatro suggestions directly to FlorisBoard's Smartbar.
     *
     * @param suggestions List of Pelvatro SuggestionModel objects
     */
    fun pushSuggestionsToFloris(suggestions: List<SuggestionModel>) {
        Log.d(TAG, "pushSuggestionsToFloris called with ${suggestions.size} suggestions")

        // This check runs before the empty check, so an uninitialized FlorisStandalone means
        // nothing is cleared either.
        if (!FlorisStandalone.isInitialized()) {
            Log.w(TAG, "FlorisStandalone not initialized, cannot push suggestions")
            return
        }

        // An empty input clears the Smartbar, so older suggestions are not left showing.
        if (suggestions.isEmpty()) {
            Log.d(TAG, "No suggestions to push, clearing")
            clearFlorisSuggestions()
            return
        }

        try {
            // Convert Pelvatro suggestions to FlorisBoard's SuggestionCandidate objects
            val florisCandidates = convertToFlorisCandidates(suggestions)
            Log.d(TAG, "Converted to ${florisCandidates.size} candidates")
            florisCandidates.forEachIndexed { index, candidate ->
                Log.d(TAG, "  Candidate $index: '${candidate.text}'")
            }

            // Push to FlorisBoard's NlpManager using suggestDirectly
            val nlpManager: NlpManager = FlorisStandalone.nlpManager.value
            nlpManager.suggestDirectly(florisCandidates)
            Log.d(TAG, "Pushed ${florisCandidates.size} Pelvatro suggestions to FlorisBoard Smartbar")

        } catch (e: Exception) {
            // Failures are logged and swallowed, and the caller is never told the push failed.
            Log.e(TAG, "Error pushing suggestions to FlorisBoard: ${e.message}", e)
        }
    }

    /**
     * Clear all suggestions from FlorisBoard's Smartbar.
     */
    fun clearFlorisSuggestions() {
        if (!FlorisStandalone.isInitialized()) return

        try {
            val nlpManager: NlpManager = FlorisStandalone.nlpManager.value
            nlpManager.clearSuggestions()
            Log.d(TAG, "Cleared FlorisBoard suggestions")

        } catch (e: Exception) {
            // Only the message is logged here, without the throwable, so no stack trace is
            // recorded.
            Log.e(TAG, "Error clearing suggestions: ${e.message}")
        }
    }

    /**
     * Convert Pelvatro SuggestionModels to FlorisBoard SuggestionCandidates.
     */
    fun convertToFlorisCandidates(
        suggestions: List<SuggestionModel>
    ): List<SuggestionCandidate> {
        // Hidden entries are dropped before take(5), so they never use up one of the five slots.
        // If every entry is hidden, an empty list goes to suggestDirectly instead of
        // clearSuggestions.
        return suggestions
            .filter { !it.hidden }
            .take(5)  // Limit to 5 suggestions
            .mapIndexed { index, suggestion ->
                val sentence = suggestion.sentence
                // Use translated text as secondary label if available and different
                val translation = suggestion.translated?.takeIf { it != sentence }

                // Confidence falls by 0.1 per rank: index 0 gives 1.0, 1 gives 0.9, up to 0.6 at
                // index 4. Because of take(5), the 0.5 cap is never reached.
                PelvatroSuggestionCandidate(
                    suggestion = suggestion,
                    text = sentence,
                    secondaryText = translation,
                    // Higher confidence for earlier (better ranked) suggestions
                    confidence = 1.0 - (index * 0.1).coerceIn(0.0, 0.5),
                    isEligibleForAutoCommit = false,
                    isEligibleForUserRemoval = false,
                )
            }
    }

    /**
     * Custom SuggestionCandidate implementation for Pelvatro predictions.
     */
    data class PelvatroSuggestionCandidate(
        val suggestion: SuggestionModel,
        override val text: CharSequence,
        override val secondaryText: CharSequence? = null,
        override val confidence: Double = 0.8,
        override val isEligibleForAutoCommit: Boolean = false,
        override val isEligibleForUserRemoval: Boolean = false,
        override val sourceProvider: SuggestionProvider? = null,
    ) : SuggestionCandidate {
        /**
         * Pelvatro candidates never carry an icon.
         */
        override val icon: ImageVector? = null
    }
}
