/*
 * Prompt category whose colour string is turned into an Android colour int.
 */
package com.pelvatro.keyboard.data.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class PromptCategory(
    val id: String,

    @SerializedName("name")
    val name: String,

    val color: String
) {
    /**
     * Any parse failure, such as a malformed string, yields green.
     */
    fun getColorInt(): Int {
        return try {
            Color.parseColor(color)
        } catch (e: Exception) {
            Color.GREEN // Fallback-Farbe
        }
    }
}
