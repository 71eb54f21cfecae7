package com.pelvatro.app

import android.text.Html

/**
 * A suggestion with {placeholders}: the user fills them one after another, and the filled text is
 * sent.
 */
class TemplateTextGenerator(private val text: String) {
    var removeField = false
    private val placeholders = PLACEHOLDER.findAll(text).map { it.groupValues[1] }.toList()
    private val fields = Array(placeholders.size) { "" }

    var currentId = 0
        private set

    val numberOfPlaceholders: Int
        get() = placeholders.size

    val currentPlaceholder: CharSequence?
        get() = placeholders.getOrNull(currentId)

    val currentField: CharSequence?
        get() = fields.getOrNull(currentId)

    fun setField(id: Int, value: String) {
        if (id in fields.indices) fields[id] = value
    }

    fun setNext() {
        if (currentId < placeholders.size - 1) currentId++
    }

    fun setPrev() {
        if (currentId > 0) currentId--
    }

    /** The text as HTML: each placeholder shows its field (or its name), the one at id highlighted. */
    fun generateText(id: Int, darkTheme: Boolean): String? {
        var index = 0
        return text.split(PLACEHOLDER).joinToString("") { part ->
            val k = index++
            val escaped = Html.escapeHtml(part)
            if (k >= placeholders.size) escaped else {
                val shown = Html.escapeHtml(fields[k].ifEmpty { placeholders[k] })
                escaped + if (k == id) "<font color=\"${if (darkTheme) "#FFD54F" else "#1565C0"}\"><b>$shown</b></font>" else "<u>$shown</u>"
            }
        }
    }

    /** The text with each placeholder replaced by its field; an empty field keeps its placeholder. */
    val finalSentence: String
        get() {
            var index = 0
            return PLACEHOLDER.replace(text) { match -> fields[index++].ifEmpty { match.value } }
        }

    companion object {
        private val PLACEHOLDER = Regex("\\{([^{}]*)\\}")

        fun hasPlaceholders(text: String): Boolean = PLACEHOLDER.containsMatchIn(text)
    }
}
