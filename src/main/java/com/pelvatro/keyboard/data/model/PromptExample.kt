/*
 * Groups the sample texts a Prompt carries as its example.
 */
package com.pelvatro.keyboard.data.model

data class PromptExample(
    val copiedText: String,
    val enabled: String,
    val disabled: String
)
