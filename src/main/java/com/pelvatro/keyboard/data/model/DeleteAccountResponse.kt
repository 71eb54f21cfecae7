/*
 * Holds the "plan" string read from the delete-account response body.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("plan")
    val plan: String
)
