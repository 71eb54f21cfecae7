package com.pelvatro.keyboard.model

import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.api.SuggestionsApi
import com.pelvatro.keyboard.data.model.Suggestion
import com.pelvatro.keyboard.data.model.SuggestionsRequest
import com.pelvatro.keyboard.data.model.SuggestionsResponse
import com.pelvatro.keyboard.util.LanguageCodeProvider
import com.pelvatro.remoteconfig.RemoteConfig
import javax.inject.Inject

class SuggestionsRepository @Inject constructor(
    private val suggestionsApi: SuggestionsApi,
    private val userPreferences: UserPreferences,
    private val languageProvider: LanguageCodeProvider,
    private val remoteConfig: RemoteConfig
) : CommonRepository() {

    companion object {
        /** Last HTTP status of a suggestions fetch, -1 until a response arrives. */
        var lastSuggestionCode: Int = -1
    }

    /**
     * Suggestions for the entered text and its context under the chosen prompt; an empty list when
     * the server fails or answers an error.
     */
    suspend fun getSuggestions(
        pageNumber: Int,
        packageName: String,
        context: List<String>,
        translateLang: String?,
        enteredText: String,
        promptId: String? = null,
        textTimestamp: Long = 0,
        contextTimestamp: Long = 0
    ): List<SuggestionModel> = runCatching {
        val request = SuggestionsRequest(
            applicationId = packageName,
            context = context.toSet(),
            // The chosen bundle goes as the prompt where no prompt is given, as the dating replies send theirs.
            prompt = promptId ?: userPreferences.selectedBundleId.orEmpty(),
            tags = userPreferences.selectedTagsIds.toSet(),
            page = pageNumber.toString(),
            translateLang = translateLang,
            text = enteredText,
            textTimestamp = textTimestamp,
            contextTimestamp = contextTimestamp
        )
        val response = suggestionsApi.getSuggestions(languageProvider.getLanguageCode(userPreferences), request)
        lastSuggestionCode = response.code()
        if (response.isSuccessful) response.body()!!.toModels() else emptyList()
    }.getOrDefault(emptyList())

    /**
     * Replies for the dating bundle's conversation to the partner's messages in content.
     */
    suspend fun getDatingModeSuggestions(
        packageName: String,
        content: List<String>,
        bundleId: String,
        translateTo: String?
    ): List<SuggestionModel> = runCatching {
        val request = SuggestionsRequest(
            applicationId = packageName,
            context = content.toSet(),
            prompt = bundleId,
            tags = emptySet(),
            page = "0",
            translateLang = translateTo,
            text = content.lastOrNull() ?: "",
            textTimestamp = 0,
            contextTimestamp = 0
        )
        val response = suggestionsApi.getDatingSuggestions(bundleId, request)
        lastSuggestionCode = response.code()
        if (response.isSuccessful) response.body()!!.toModels() else emptyList()
    }.getOrDefault(emptyList())

    /**
     * Openers for a new dating conversation; null when the server fails.
     */
    suspend fun getDatingIntroSuggestions(): List<Suggestion>? = runCatching {
        val response = suggestionsApi.getDatingIntroSuggestions(languageProvider.getLanguageCode(userPreferences))
        lastSuggestionCode = response.code()
        if (response.isSuccessful) response.body()?.suggestions else null
    }.getOrNull()

    private fun SuggestionsResponse.toModels(): List<SuggestionModel> {
        updateTrial(this)
        return suggestions.map { suggestion ->
            SuggestionModel(
                sentence = suggestion.sentence,
                translated = suggestion.translated,
                short = suggestion.short,
                locked = suggestion.locked,
                infiniteScrollEnable = infiniteScrollEnable,
                additionalData = SuggestionAdditionalInfo(context).also { it.plan = plan }
            )
        }
    }
}
