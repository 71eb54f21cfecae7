/*
 * Shows a prompt's name as the title, and its description and example in three text views; back
 * goes to the prompt manager.
 */
package com.pelvatro.app.states

import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.keyboard.data.model.Prompt

/**
 * A prompt's description and its example: the copied text and what the prompt makes of it.
 */
class StatePromptInfo(sc: StateContext, val prompt: Prompt) : StateAbstractPrefs(sc) {

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_prompt_info)
        sc.p.registerOnClick(arrayOf(R.id.backLayout))
    }

    init {
        setActiveSettings()
        showBack(prompt.name)
        sc.p.setTextOnTextView(R.id.textViewPromptDescription, prompt.description)
        sc.p.setTextOnTextView(R.id.textViewExampleCopied, prompt.example.copiedText)
        sc.p.setTextOnTextView(R.id.textViewExampleResult, prompt.example.enabled)
    }

    override fun backArrowPressed() {
        backPressed()
    }

    /**
     * Back builds a new StatePromptManager instead of returning to an earlier instance, so that
     * screen runs its init again.
     */
    override fun backPressed(): Boolean {
        sc.setState(StatePromptManager(sc))
        return true
    }
}
