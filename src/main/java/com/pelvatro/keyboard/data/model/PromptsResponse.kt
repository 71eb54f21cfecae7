/*
 * Top-level Gson response pairing prompts with their categories; plan, trial and trialEndsAt are
 * nullable and may be absent.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class PromptsResponse(
    @SerializedName("prompts")
    val prompts: List<Prompt>,

    @SerializedName("promptCategories")
    val promptCategories: List<PromptCategory>,

    @SerializedName("plan")
    val plan: String? = null,

    @SerializedName("trial")
    val trial: Boolean? = null,

    @SerializedName("trialEndsAt")
    val trialEndsAt: String? = null
)
