/*
 * Retrofit interface that loads the tag list from the language-specific prompts endpoint as a raw
 * Response.
 */
package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.TagsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TagsApi {
    @GET("{languageCode}/prompts")
    suspend fun getTags(
        @Path("languageCode") languageCode: String
    ): Response<TagsResponse>
}
