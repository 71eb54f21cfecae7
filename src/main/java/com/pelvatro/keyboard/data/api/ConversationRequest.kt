/*
 * Body for the conversation-reply POST: the text, plus k defaulting to 5.
 */
package com.pelvatro.keyboard.data.api

data class ConversationRequest(
    val text: String,
    var k: Int = 5,
)
