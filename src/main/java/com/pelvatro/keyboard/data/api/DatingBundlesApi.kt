/*
 * Retrofit interface that fetches the dating bundles for one language, with the language code as
 * the first path segment.
 */
package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.DatingBundlesResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface DatingBundlesApi {
    @GET("{languageCode}/datingbundles")
    suspend fun getDatingBundles(
        @Path("languageCode") languageCode: String
    ): Response<DatingBundlesResponse>
}
