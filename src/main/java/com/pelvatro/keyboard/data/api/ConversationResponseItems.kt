/*
 * Result of the conversation-reply POST: the reply strings, plus optional plan and trial details
 * that stay null when the JSON omits them.
 */
package com.pelvatro.keyboard.data.api

import com.google.gson.annotations.SerializedName

data class ConversationResponseItems(
    val replies: List<String>,
    @SerializedName("plan") val plan: String? = null,
    @SerializedName("trial") val trial: Boolean? = null,
    @SerializedName("trialEndsAt") val trialEndsAt: String? = null,
)
