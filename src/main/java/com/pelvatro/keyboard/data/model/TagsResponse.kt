/*
 * Response body that reads the JSON prompts array into the tags list.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class TagsResponse(
    @SerializedName("prompts")
    val tags: List<Tag>
)
