package com.pelvatro.app

import android.content.Context

/**
 * The text that one suggestion list works on: the clipboard (the context) and the text typed in the
 * field, each with the time it came, and what was sent last, so that a list loads again only when
 * its text or prompt changed.
 */
class MyHintsAnaliser(val isBundle: Boolean) {
    var clipboardData = ""
        private set
    var currentTextFromKeyboard = ""
        private set
    var textFromKeyboardTimestamp = 0L
        private set
    var textFromClipboardTimestamp = 0L
        private set
    var textFromClipboardCopiedTimestamp = 0L
        private set

    private var lastSent: Triple<String, String, String>? = null

    /** The typed text when it came after the clipboard, else "". */
    val enteredDataIfNewer: String
        get() = if (textFromKeyboardTimestamp >= textFromClipboardTimestamp) currentTextFromKeyboard else ""

    fun updateClipboard(text: String, isNew: Boolean) {
        clipboardData = text
        textFromClipboardTimestamp = System.currentTimeMillis()
        if (isNew) textFromClipboardCopiedTimestamp = textFromClipboardTimestamp
    }

    fun updateTextFromKeyboard(text: String) {
        currentTextFromKeyboard = text
        textFromKeyboardTimestamp = System.currentTimeMillis()
    }

    /** Keeps what a load under the prompt (or the dating opener) sends. */
    fun copyLastData(context: Context, promptId: String, introMode: Boolean) {
        lastSent = Triple(clipboardData, enteredDataIfNewer, promptId + introMode)
    }

    /** True when the text or the prompt differ from what was sent last. */
    fun shouldRefreshHints(context: Context, promptId: String, introMode: Boolean): Boolean =
        lastSent != Triple(clipboardData, enteredDataIfNewer, promptId + introMode)

    /** A sentence from the list went into the field: that text needs no new load. */
    fun sentenceSent(sentence: String) {
        updateTextFromKeyboard(sentence)
        lastSent = lastSent?.copy(second = enteredDataIfNewer)
    }

    fun areEmptyData(): Boolean = clipboardData.isBlank() && enteredDataIfNewer.isBlank()

    fun hasAnyTextToSend(): Boolean = !areEmptyData()

    fun clearCopiedData() {
        clipboardData = ""
        currentTextFromKeyboard = ""
    }

    fun clearLastSendData() {
        lastSent = null
    }

    /** The next check loads again, whatever the text. */
    fun forceReloadUsingTempId() {
        lastSent = null
    }
}
