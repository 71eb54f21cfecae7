/*
 * Retrofit endpoint listing one language's bundles; the code fills the first path segment, and the
 * raw Response keeps the HTTP status.
 */
package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.BundlesResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface BundlesApi {
    /**
     * The marketplace bundles of one language.
     */
    @GET("{languageCode}/bundles")
    suspend fun getBundles(
        @Path("languageCode") languageCode: String
    ): Response<BundlesResponse>
}
