/*
 * Retrofit endpoints for autocorrect and next-word prediction. Both POST the same
 * PredictionRequest under a language-code path segment and send the Authorization header value
 * exactly as the caller passes it.
 */
package com.pelvatro.keyboard.data.api

import com.pelvatro.keyboard.data.model.PredictionRequest
import com.pelvatro.keyboard.data.model.PredictionResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface PredictionApi {

    /**
     * Returns the raw Response, so callers must check the status and handle a null body.
     */
    @POST("{languageCode}/autocorrect")
    suspend fun getAutocorrect(
        @Header("Authorization") bearerToken: String,
        @Path("languageCode") languageCode: String,
        @Body request: PredictionRequest
    ): Response<PredictionResponse>

    @POST("{languageCode}/predict")
    suspend fun getPredictions(
        @Header("Authorization") bearerToken: String,
        @Path("languageCode") languageCode: String,
        @Body request: PredictionRequest
    ): Response<PredictionResponse>
}
