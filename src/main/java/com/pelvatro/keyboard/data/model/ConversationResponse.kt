/*
 * Pairs the option list with per-language question and value translations.
 */
package com.pelvatro.keyboard.data.model

data class ConversationResponse(
    val options: List<ConversationOption>,
    val translations: List<ConversationTranslation>
)
