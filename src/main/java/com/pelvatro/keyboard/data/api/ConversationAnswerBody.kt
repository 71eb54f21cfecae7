package com.pelvatro.keyboard.data.api

/**
 * Body for setConversationAnswer: the answer message that was sent to the partner.
 */
data class ConversationAnswerBody(
    val sentence: String,
)
