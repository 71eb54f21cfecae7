package dev.garroren.florisboard.ime

/** What the keyboard area shows: the letters, media (emoji) or the clipboard. */
enum class ImeUiMode {
    TEXT,
    MEDIA,
    CLIPBOARD,
}
