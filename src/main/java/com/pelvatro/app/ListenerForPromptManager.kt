package com.pelvatro.app

import com.pelvatro.keyboard.data.model.Prompt

/** Hears the prompt lists that the prompt manager shows. */
interface ListenerForPromptManager {
    fun promptsReplyDownloaded(prompts: MutableList<Prompt>)
    fun promptsProcessingDownloaded(prompts: MutableList<Prompt>)
}
