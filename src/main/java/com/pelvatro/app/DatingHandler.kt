package com.pelvatro.app

import android.content.Context
import com.pelvatro.keyboard.data.api.ConversationAnswerBody
import com.pelvatro.keyboard.model.SuggestionModel

/**
 * Tells the backend which reply the user sent in the chosen dating conversation.
 */
class DatingHandler {

    /** Does nothing while no conversation is chosen; false when the backend did not take it. */
    suspend fun sendDatingSuggestion(context: Context, suggestion: SuggestionModel): Boolean {
        val conversation = PelvatroInputViewState.get().chosenConversation ?: return false
        return MyProvider.get(context).tagsRepository
            .setConversationAnswer(conversation.conversation_id, ConversationAnswerBody(suggestion.returnSentence()))
    }
}
