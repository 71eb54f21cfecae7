package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.SuggestionsRequest
import com.pelvatro.keyboard.data.model.SuggestionsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface for the Suggestions API endpoint using Retrofit.
 * Allows fetching suggestions for Message Reply, Process Prompts, etc.
 */
interface SuggestionsApi {

    /**
     * Fetches suggestions using the Retrofit suspend function.
     * @param languageCode The language for the suggestions (e.g., "en").
     * @param suggestionsRequest The data class containing the conversation text.
     * @return Response containing a list of suggestions.
     */
    @POST("{languageCode}/suggestionsprompt")
    suspend fun getSuggestions(
        @Path("languageCode") languageCode: String,
        @Body suggestionsRequest: SuggestionsRequest
    ): Response<SuggestionsResponse>

    /**
     * Fetches Dating suggestions using the Retrofit suspend function.
     * @param conversation_id The id of conversation for which the suggestion needs to be fetched
     * @return Response containing a list of suggestions.
     */
    @POST("dating/conversations/{conversation_id}/reply")
    suspend fun getDatingSuggestions(
        @Path("conversation_id") conversation_id: String,
        @Body suggestionsRequest: SuggestionsRequest,
    ): Response<SuggestionsResponse>

    /**
     * Fetches Dating intro suggestions using the Retrofit suspend function.
     * @param languageCode The language.
     * @return Response containing a list of suggestions.
     */
    @GET("{languageCode}/dating/init")
    suspend fun getDatingIntroSuggestions(
        @Path("languageCode") languageCode: String,
    ): Response<SuggestionsResponse>
}
