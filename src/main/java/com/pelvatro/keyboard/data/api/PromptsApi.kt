package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.DatingConversationsResponse
import com.pelvatro.keyboard.data.model.PlanResponse
import com.pelvatro.keyboard.data.model.PromptsResponse
import com.pelvatro.keyboard.data.model.PelvatroProfile
import com.pelvatro.keyboard.data.model.PelvatroProfileResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Interface for the Prompts API endpoint using Retrofit.
 * Allows fetching bundles of prompts along with a plan for Message Reply, Process Prompts, etc.
 */
interface PromptsApi {

    /**
     * Fetches the default dating conversation options.
     *
     * @return Response containing a ConversationResponse
     */
    @GET("dating/conversations/options")
    suspend fun getConversationOptions(): Response<ConversationResponse>

    /**
     * Same response type as getConversationOptions, scoped to one conversation. Retrofit
     * URL-encodes conversation_id before inserting it as a path segment.
     */
    @GET("dating/conversations/{conversation_id}/options")
    suspend fun getConversationOptionsForId(@Path("conversation_id") conversation_id: String): Response<ConversationResponse>

    /**
     * Fetches available Dating bundles.
     *
     * @return Response containing a PromptsResponse
     */
    @GET("{languageCode}/dating")
    suspend fun getDatingBundles(
        @Path("languageCode") languageCode: String,
    ): Response<PromptsResponse>


    /**
     * Fetches a list of Dating conversations.
     *
     * @return Response containing a DatingConversationsResponse.
     */
    @GET("dating/conversations")
    suspend fun getDatingConversations(): Response<DatingConversationsResponse>

    /**
     * Fetches replies for a given conversation using the Retrofit suspend function.
     *
     * @param conversation_id The conversation ID to fetch replies for (path parameter).
     * @param conversationRequest The data class containing the conversation text.
     * @return Response containing the replies.
     */
    @POST("dating/conversations/{conversation_id}/reply")
    suspend fun getConversationReplies(
        @Path("conversation_id") conversation_id: String,
        @Body conversationRequest: ConversationRequest
    ): Response<ConversationResponseItems>

    /**
     * Fetches reply prompts.
     *
     * @return Response containing a PromptsResponse
     */
    @GET("{languageCode}/prompts/reply")
    suspend fun getPromptsReply(
        @Path("languageCode") languageCode: String,
    ): Response<PromptsResponse>

    /**
     * Fetches process prompts.
     *
     * @return Response containing a PromptsResponse
     */
    @GET("{languageCode}/prompts/process")
    suspend fun getPromptsProcess(
        @Path("languageCode") languageCode: String,
    ): Response<PromptsResponse>

    /**
     * Fetches available Pelvatro bundles.
     *
     * @return Response containing a PromptsResponse
     */
    @GET("{languageCode}/packages")
    suspend fun getBundles(
        @Path("languageCode") languageCode: String,
    ): Response<PromptsResponse>

    /**
     * Saves a new conversation.
     *
     * @param pelvatroConversation The conversation to save.
     */
    @POST("dating/conversations")
    suspend fun postConversation(@Body pelvatroConversation: DatingConversation): Response<ResponseBody>

    /**
     * Saves conversation updates.
     *
     * @param pelvatroConversation The conversation to update.
     */
    @PUT("dating/conversations")
    suspend fun putConversation(@Body pelvatroConversation: DatingConversation): Response<Unit>

    /**
     * Sets a conversation answer.
     *
     * @param conversation_id The conversation ID for which the answer is being set.
     * @param conversationAnswerBody The body containing the answer message.
     */
    @POST("dating/conversations/{conversation_id}/answer")
    suspend fun setConversationAnswer(
        @Path("conversation_id") conversation_id: String,
        @Body conversationAnswerBody: ConversationAnswerBody
    ): Response<Unit>

    /**
     * POST and PUT below share this path and body type: POST saves the options and PUT updates
     * them. Both return Response<Unit>, so any response body is discarded. An HTTP error status
     * does not throw; callers must check isSuccessful. Network failures still throw from the
     * suspend call.
     */
    @POST("dating/conversations/{conversation_id}/options")
    suspend fun saveDatingConversationOptions( @Path("conversation_id") conversation_id: String, @Body conversationResponse: ConversationResponse): Response<Unit>

    /**
     * Keep this body shape in step with saveDatingConversationOptions, which takes the same
     * ConversationResponse.
     */
    @PUT("dating/conversations/{conversation_id}/options")
    suspend fun updateDatingConversationOptions( @Path("conversation_id") conversation_id: String, @Body conversationResponse: ConversationResponse): Response<Unit>

    /**
     * Reports the chosen suggestion for languageCode as a PATCH with a SuggestionClick JSON body.
     * The response body is ignored, so only the status code tells the caller whether the click was
     * recorded.
     */
    @PATCH("{languageCode}/suggestions/click")
    suspend fun sendSuggestionClick( @Path("languageCode") languageCode: String, @Body conversationAnswerBody: SuggestionClick): Response<Unit>

    /**
     * body() is null for an empty or 204 response, so callers must null-check it before reading
     * tutorials.
     */
    @GET("tutorials")
    suspend fun getTutorialMovies(): Response<TutorialMoviesResponse?>

    /**
     * Deletes a conversation using a dynamic endpoint
     *
     * @param conversation_id The ID of the conversation to delete.
     */
    @DELETE("dating/conversations/{conversation_id}")
    suspend fun deleteDatingConversation(@Path("conversation_id") conversation_id: String): Response<Unit>

    /**
     * Deletes account
     *
     */
    @DELETE("account")
    fun deleteAccount(): Call<Void>

    /**
     * Deletes a specific profile by its ID.
     *
     * @param profileId The ID of the profile to delete.
     * @return A call representing the HTTP request.
     */
    @DELETE("account/profile/{profileId}")
    fun deleteProfile(@Path("profileId") profileId: String): Call<Void>

    /**
     * Fetches account plan.
     *
     * @return Response containing a PlanResponse.
     */
    @GET("account/plan")
    suspend fun getPlan(): Response<PlanResponse>

    /**
     * Fetches account profiles.
     *
     * @return Response containing a PelvatroProfileResponse.
     */
    @GET("account/profiles")
    suspend fun getProfiles(): Response<PelvatroProfileResponse>

    /**
     * Saves an account profile.
     *
     * @param pelvatroProfile The profile to save.
     */
    @PUT("account/profile")
    suspend fun putProfile(
        @Body pelvatroProfile: PelvatroProfile
    ): Response<Unit>

}
