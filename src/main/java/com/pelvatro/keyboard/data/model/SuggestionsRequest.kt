/*
 * Gathers the application id, prompt, page, text, context and tag sets, with separate timestamps
 * for the text and the context.
 */
package com.pelvatro.keyboard.data.model

data class SuggestionsRequest(
    val applicationId: String,
    val context: Set<String>,
    val prompt: String,
    val tags: Set<String>,
    val page: String,
    val translateLang: String? = null,
    val text: String,
    val textTimestamp: Long,
    val contextTimestamp: Long
)
