/*
 * Holds one prompt as read by Gson plus mutable display state; favourite and visibility flags
 * persist in UserPreferences under keys built from id.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName
import com.pelvatro.keyboard.data.UserPreferences

data class Prompt(
    val id: String,

    @SerializedName("name")
    val name: String,

    val icon: String,
    val categoryId: String,
    val description: String,
    val example: PromptExample,
    var isFav: Boolean = false,              // Inkl. Set
    var categoryTxt: String = "", // Inkl. Set
    var isFirstCategoryItem: Boolean = false,
    var colorLight : Int = 0, // Inkl. Set
    var locked : Boolean = true, // Inkl. Set
    var isVisible : Boolean = true,
    var type : Int = -1,
) {
    /**
     * A null userPrefs leaves isFav as is; a missing key reads as false.
     */
    fun updateFav(userPrefs: UserPreferences?) {
        userPrefs?.let {
            isFav = userPrefs.getBoolean("_fav_${id}", false)
        }
    }

    fun saveFavInfo(userPrefs: UserPreferences) {
        userPrefs.setBoolean("_fav_${id}", isFav)
    }

    /**
     * A missing key reads as true, so prompts stay visible until saveVisible stores false.
     */
    fun updateVisible(userPrefs: UserPreferences?) {
        userPrefs?.let {
            isVisible = userPrefs.getBoolean("_visible_${id}", true)
        }
    }

    fun saveVisible(userPrefs: UserPreferences) {
        userPrefs.setBoolean("_visible_${id}", isVisible)
    }

    /**
     * These are body properties, so equals, hashCode, toString and copy ignore them.
     */
    var param = false
    var isFirstCategoryItem2 = false
}
