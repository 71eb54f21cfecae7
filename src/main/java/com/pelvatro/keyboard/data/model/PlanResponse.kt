/*
 * Holds the "plan" string plus trial and trialEndsAt, both null when the JSON omits them.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class PlanResponse(
    @SerializedName("plan")
    val plan: String,
    @SerializedName("trial")
    val trial: Boolean?,
    @SerializedName("trialEndsAt")
    val trialEndsAt: String?
)
