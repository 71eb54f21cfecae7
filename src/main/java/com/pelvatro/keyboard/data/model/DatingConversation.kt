/*
 * Mutable holder for a conversation's id, names, sex and age.
 */
package com.pelvatro.keyboard.data.model

class DatingConversation (
    var conversation_id: String,
    var conversation_name: String,
    var name: String,
    var sex: String,
    var age: Int
) {
    /**
     * Secondary constructor sets age to 0 when no age is given.
     */
    constructor(
        conversation_id: String,
        conversation_name: String,
        name: String,
        sex: String
    ) : this(conversation_id, conversation_name, name, sex, 0)
}
