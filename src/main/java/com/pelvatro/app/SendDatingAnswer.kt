package com.pelvatro.app

import com.pelvatro.keyboard.data.api.ConversationAnswerBody
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.model.SuggestionModel

/**
 * Sends the chosen suggestion as the answer for the given dating conversation.
 * Failures are ignored.
 */
suspend fun sendDatingAnswer(
    tksn: PelvatroKeyboardServiceNative,
    chosen: DatingConversation,
    suggestion: SuggestionModel
) {
    // The try covers the MyProvider lookup as well as the send, so a failure in either returns
    // without sending.
    try {
        val tagsRepository = MyProvider.get(tksn).tagsRepository
        tagsRepository.setConversationAnswer(
            chosen.conversation_id,
            ConversationAnswerBody(suggestion.returnSentence())
        )
    } catch (_: Exception) {}
}
