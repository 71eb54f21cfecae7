/*
 * Holds the Suggestion list with its source, plan, original and translated context, an
 * infinite-scroll flag and optional trial details.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class SuggestionsResponse(
    val suggestions: List<Suggestion>,
    val source: String = "",
    val plan: String = "",
    val context: List<String> = emptyList(),
    val translatedContext: List<String> = emptyList(),
    val infiniteScrollEnable: Boolean = false,
    @SerializedName("trial") val trial: Boolean? = null,
    @SerializedName("trialEndsAt") val trialEndsAt: String? = null
)
