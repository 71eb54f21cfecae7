/*
 * Maps the JSON "conversations" array onto conversationList via Gson's SerializedName.
 */
package com.pelvatro.keyboard.data.model

import com.google.gson.annotations.SerializedName

data class DatingConversationsResponse(
    @SerializedName("conversations")
    val conversationList: List<DatingConversation>
)
