/*
 * Wraps the PromptsApi endpoints so that callers get plain values instead of handling HTTP errors
 * or exceptions themselves. Most suspend getters run the call inside runCatching, pass a
 * successful body to updateTrial, and fall back to empty lists, an empty ConversationResponse or
 * the string "error" on a non-2xx status or any thrown error. Write operations report their
 * outcome through Result or Boolean instead. The language code from LanguageCodeProvider is sent
 * with the prompt, bundle and suggestion-click requests. The companion object holds the last
 * status codes as state shared by all instances.
 */
package com.pelvatro.keyboard.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.api.ConversationAnswerBody
import com.pelvatro.keyboard.data.api.ConversationRequest
import com.pelvatro.keyboard.data.api.ConversationResponseItems
import com.pelvatro.keyboard.data.api.PromptsApi
import com.pelvatro.keyboard.data.api.SuggestionClick
import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.PromptCategory
import com.pelvatro.keyboard.data.model.PelvatroProfile
import com.pelvatro.keyboard.util.LanguageCodeProvider
import com.pelvatro.utils.MyUtils
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PromptsRepository @Inject constructor(
    private val tagsApi: PromptsApi,
    private val userPreferences: UserPreferences,
    private val languageProvider: LanguageCodeProvider
) : CommonRepository() {

    /**
     * Each field keeps the HTTP status of the latest response from one of four fetches and stays
     * -1 until that fetch first gets a response. When a call throws before a response arrives, the
     * previous value is kept.
     */
    companion object {
        var lastPromptProcessingCode: Int = -1
        var lastBundlesCode: Int = -1
        var lastDatingBundlesCode: Int = -1
        var lastPromptsReplyCode: Int = -1
    }

    /**
     * The status code is stored before the success check, so a 4xx or 5xx stays readable in
     * lastPromptsReplyCode even though the caller only gets two empty lists. A 2xx with a null
     * body makes the !! throw inside runCatching, which also yields the empty pair.
     */
    suspend fun getPromptsReply() : Pair<List<Prompt>, List<PromptCategory>>{
        return runCatching {
            val response = tagsApi.getPromptsReply(languageProvider.getLanguageCode())
            lastPromptsReplyCode = response.code()
            if (response.isSuccessful) {
                updateTrial(response.body())
                Pair(response.body()!!.prompts,
                    response.body()!!.promptCategories)
            } else  Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>())
        }.getOrDefault(Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>()))
    }

    /**
     * Follows the same pattern as getPromptsReply, but uses the processing endpoint and records
     * its status in lastPromptProcessingCode.
     */
    suspend fun getPromptsProcessing() :  Pair<List<Prompt>, List<PromptCategory>>{
      return runCatching {
              val response = tagsApi.getPromptsProcess(languageProvider.getLanguageCode())
              lastPromptProcessingCode = response.code()
              if (response.isSuccessful) {
                  updateTrial(response.body())
                  Pair(response.body()!!.prompts, response.body()!!.promptCategories)
              } else  Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>())
      }.getOrDefault(Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>()))
    }

    /**
     * Follows the same pattern as getPromptsReply for bundles, with the status recorded in
     * lastBundlesCode.
     */
    suspend fun getBundles() : Pair<List<Prompt>, List<PromptCategory>>{
        return runCatching {
            val response = tagsApi.getBundles(languageProvider.getLanguageCode())
            lastBundlesCode = response.code()
            if (response.isSuccessful) {
                updateTrial(response.body())
                Pair(response.body()!!.prompts,
                    response.body()!!.promptCategories)
            } else  Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>())
        }.getOrDefault(Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>()))
    }

    /**
     * Unlike the other three prompt fetches, this one does not pass the body to updateTrial.
     */
    suspend fun getDatingBundles() : Pair<List<Prompt>, List<PromptCategory>>{
        return runCatching {
            val response = tagsApi.getDatingBundles(languageProvider.getLanguageCode())
            lastDatingBundlesCode = response.code()
            if (response.isSuccessful) {
                Pair(response.body()!!.prompts, response.body()!!.promptCategories)
            } else  Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>())
        }.getOrDefault(Pair(arrayListOf<Prompt>(), arrayListOf<PromptCategory>()))
    }

    /**
     * A non-2xx status and a thrown error both return the string "error", and no status code is
     * recorded.
     */
    suspend fun getPlanInfo() : String{
          return runCatching {
              val response = tagsApi.getPlan()
              if (response.isSuccessful) {
                  updateTrial(response.body())
                  response.body()!!.plan
              } else  "error"
      }.getOrDefault("error")
    }

    /**
     * A non-2xx status is logged and returns failure, as does an exception thrown by the call.
     */
    suspend fun putProfile(pelvatroProfile: PelvatroProfile): Result<Unit>{
       // Throwing inside the try on a non-2xx status sends that case into the same catch as
       // network errors, so either one becomes Result.failure. A 500 gives a failure whose message
       // ends in "500".
       return try {
            val response = tagsApi.putProfile(pelvatroProfile)

            if (response.isSuccessful) {
                MyUtils.println("onResposne put Profile")
            }else{
                MyUtils.println("onFailure put Profile")
                throw Exception("Failed to put profile, response code: ${response.code()}")
            }
            Result.success(Unit)
        }catch (e: Throwable){
            Result.failure(e)
       }
    }

    /**
     * enqueue runs the request asynchronously, so the returned success only means the call was
     * created and queued. The HTTP result is only logged in the callbacks and never reaches the
     * caller. Failure is returned only if creating or enqueueing the call throws.
     */
    fun deleteProfile(pelvatroProfile: String): Result<Unit>{
        try {
            val jobAllTodos: Call<Void> = tagsApi.deleteProfile(pelvatroProfile)
            jobAllTodos.enqueue(object : Callback<Void?> {
                override fun onResponse(
                    call: Call<Void?>,
                    response: Response<Void?>
                ) {
                    MyUtils.println("onResposne delete Account")
                }

                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    MyUtils.println("onFailure delete Account")
                }
            })
            return Result.success(Unit)
        }catch (e: Throwable){
            return Result.failure(e)
        }
    }

    /**
     * Uses the same fire-and-forget pattern as deleteProfile: success means queued, and the
     * server's answer is only logged.
     */
    fun deleteAccount(): Result<Unit>{
        try {
            val jobAllTodos: Call<Void> = tagsApi.deleteAccount()
            jobAllTodos.enqueue(object : Callback<Void?> {
                override fun onResponse(
                    call: Call<Void?>,
                    response: Response<Void?>
                ) {
                    MyUtils.println("onResposne delete Account")
                }

                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    MyUtils.println("onFailure delete Account")
                }
            })
            return Result.success(Unit)
        }catch (e: Throwable){
            return Result.failure(e)
        }
    }


    /**
     * An empty list comes back both when the user has no profiles and when the call fails, so
     * callers cannot tell the two apart.
     */
    suspend fun getProfiles() : List<PelvatroProfile> {
        return runCatching {
            val response = tagsApi.getProfiles()
            if (response.isSuccessful) {
                updateTrial(response.body())
                response.body()!!.profiles
            } else  arrayListOf<PelvatroProfile>()
         }.getOrDefault(arrayListOf<PelvatroProfile>())
    }

    /**
     * Falls back to an empty list on any failure and, unlike getProfiles, does not call
     * updateTrial.
     */
    suspend fun getTutorials() : List<TutorialMovie> {
        return runCatching {
            val response = tagsApi.getTutorialMovies()
            if (response.isSuccessful) {
                response.body()!!.tutorials
            } else  arrayListOf<TutorialMovie>()
        }.getOrDefault(arrayListOf<TutorialMovie>())
    }

    /**
     * Falls back to an empty list on any failure and does not call updateTrial.
     */
    suspend fun getConversations() : List<DatingConversation> {
        return runCatching {
            val response = tagsApi.getDatingConversations()
            if (response.isSuccessful) {
                response.body()!!.conversationList
            } else  arrayListOf<DatingConversation>()
          }.getOrDefault(arrayListOf<DatingConversation>())
    }

    /**
     * Returns the whole parsed body on success. The fallback is a ConversationResponse built from
     * two empty lists.
     */
    suspend fun getConversationOptions():ConversationResponse {
        return runCatching {
            val response = tagsApi.getConversationOptions()
            if (response.isSuccessful) {
                updateTrial(response.body())
                response.body()!!
            } else  ConversationResponse(emptyList(), emptyList())
        }.getOrDefault(ConversationResponse(emptyList(), emptyList()))
    }

    /**
     * Works like getConversationOptions but for one conversation, and has the same empty fallback.
     */
    suspend fun getConversationOptionsForId(conversation_id: String):ConversationResponse {
        return runCatching {
            val response = tagsApi.getConversationOptionsForId(conversation_id)
            if (response.isSuccessful) {
                updateTrial(response.body())
                response.body()!!
            } else  ConversationResponse(emptyList(), emptyList())
        }.getOrDefault(ConversationResponse(emptyList(), emptyList()))
    }

    /**
     * runCatching wraps the inner Result.success, so success arrives as
     * Result.success(Result.success(Unit)). A non-2xx status or a call error becomes the outer
     * failure, and the inner Result is never a failure. For example, a 404 gives an outer failure
     * whose message ends in "404".
     */
    suspend fun deleteDatingConversation(conversation_id: String): Result<Result<Unit>> {
        return runCatching {
            val response = tagsApi.deleteDatingConversation(conversation_id)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else throw Exception("Failed to delete conversation, response code: ${response.code()}")
        }
    }


    /**
     * Uses the same nested Result scheme as deleteDatingConversation.
     */
    suspend fun putConversation(datingConversation: DatingConversation): Result<Result<Unit>> {
        return runCatching {
            val response = tagsApi.putConversation(datingConversation)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else throw Exception("Failed to put conversation, response code: ${response.code()}")
        }
    }

    /**
     * Uses the same nested Result scheme. Only the outer Result carries a failure.
     */
    suspend fun updateDatingConversationOptions(id: String, conversationResponse: ConversationResponse): Result<Result<Unit>> {
        return runCatching {
            val response = tagsApi.updateDatingConversationOptions(id, conversationResponse)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else throw Exception("Failed to update conversation options, response code: ${response.code()}")
        }
    }

    /**
     * Uses the same nested Result scheme as updateDatingConversationOptions, but calls the save
     * endpoint.
     */
    suspend fun saveDatingConversationOptions(id: String, conversationResponse: ConversationResponse): Result<Result<Unit>> {
        return runCatching {
            val response = tagsApi.saveDatingConversationOptions(id, conversationResponse)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else throw Exception("Failed to update conversation options, response code: ${response.code()}")
        }
    }


    /**
     * Reads the raw body as text, parses it as a JSON object and returns its "conversation_id"
     * member as a string. A body of {"conversation_id": 42} yields "42". A missing key gives a
     * "Conversation ID is null" failure. A body that is not a JSON object, or an explicit JSON
     * null value, makes Gson throw, and the catch turns that into a failure too.
     */
    suspend fun postConversation(datingConversation: DatingConversation): Result<String> {
        return try {
            var response = tagsApi.postConversation(datingConversation)
            if (response.isSuccessful) {
                // The body text is read once here and reused for both logging and parsing.
                val resBody = response.body()?.string()
                MyUtils.println("resBody: $resBody")
                if (resBody != null) {
                    val gson = Gson()
                    val jsonObject = gson.fromJson(resBody, JsonObject::class.java)
                    val id = jsonObject.get("conversation_id")?.asString
                    MyUtils.println("onResponse put DatingConversation, id: $id")
                    if (id != null) {
                        Result.success(id)
                    } else {
                        throw(Exception("Conversation ID is null"))

                    }
                } else {
                    throw(Exception("Response body is null"))

                }
            } else {
                MyUtils.println("onResponse but not successful put DatingConversation")
                throw(Exception("Failed to post conversation, response code: ${response.code()}"))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Returns null for any non-2xx status, an empty body or a thrown error. The reason is only
     * printed to standard output, so callers see only the null.
     */
    suspend fun getConversationReplies(id: String, conversationRequest: ConversationRequest): ConversationResponseItems? {
        return try {
            var response: Response<ConversationResponseItems> = tagsApi.getConversationReplies(id, conversationRequest)
                if (response.isSuccessful) {
                    updateTrial(response.body())
                    // A successful status with no body is treated as an error, so a non-null
                    // return always carries parsed items.
                    response.body() ?: throw Exception("Empty response body")
                } else throw Exception("Failed to getConversationReplies, response code: ${response.code()}")
        } catch (e: Throwable) {
            println("Error: ${e.message}")
            null
        }
    }

    /**
     * Returns true only for a 2xx status. Any other status or thrown error is printed and becomes
     * false.
     */
    suspend fun setConversationAnswer(id: String,  conversationAnswerBody:ConversationAnswerBody): Boolean {
        return try {
            var response: Response<Unit> = tagsApi.setConversationAnswer(id, conversationAnswerBody)
            if (response.isSuccessful) {
                true
            } else throw Exception("Failed to setConversationAnswer, response code: ${response.code()}")
        } catch (e: Throwable) {
            println("Error: ${e.message}")
            false
        }
    }

    /**
     * Sends the current language code along with the click. The outcome is reduced to true for 2xx
     * and false otherwise.
     */
    suspend fun sendSuggestionClick(conversationAnswerBody:SuggestionClick): Boolean {
        return try {
            val response: Response<Unit> = tagsApi.sendSuggestionClick(languageProvider.getLanguageCode(), conversationAnswerBody)
            if (response.isSuccessful) {
                true
            } else throw Exception("Failed to setConversationAnswer, response code: ${response.code()}")
        } catch (e: Throwable) {
            println("Error: ${e.message}")
            false
        }
    }

}
