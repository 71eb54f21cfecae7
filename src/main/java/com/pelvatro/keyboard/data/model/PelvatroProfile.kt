/*
 * Holds one profile as Gson reads it from the JSON keys named in the annotations, with plan and
 * trial details that may be null.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class PelvatroProfile(
    var profileId: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("createdAt")
    val createdAt: String,
    @SerializedName("updatedAt")
    val updatedAt: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("deletable")
    val deletable: Boolean = true,
    @SerializedName("fields")
    val fields: List<ProfileItem>,
    @SerializedName("plan")
    val plan: String? = null,
    @SerializedName("trial")
    val trial: Boolean? = null,
    @SerializedName("trialEndsAt")
    val trialEndsAt: String? = null
) {
    /**
     * True when any field's value is null, empty, or has a blank first entry; with an empty field
     * list it is false.
     */
    val isIncomplete: Boolean
        get() = fields.any { field ->
            val v = field.value
            v.isNullOrEmpty() || v[0].trim().isEmpty()
        }
}
