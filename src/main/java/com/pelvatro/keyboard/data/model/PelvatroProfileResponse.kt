/*
 * Wraps the list of profiles found under the JSON "profiles" key.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class PelvatroProfileResponse(
    @SerializedName("profiles")
    val profiles: List<PelvatroProfile>
)
