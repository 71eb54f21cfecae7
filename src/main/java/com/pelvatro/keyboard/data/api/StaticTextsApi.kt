/*
 * Retrofit endpoint that fetches the static texts for one language code, which fills the path
 * segment.
 */
package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.StaticTextsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface StaticTextsApi {
    @GET("{languageCode}/statictext")
    suspend fun getStaticTexts(
        @Path("languageCode") languageCode: String
    ): Response<StaticTextsResponse>
}
