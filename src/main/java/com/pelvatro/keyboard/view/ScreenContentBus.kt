/*
 * Carries lists of screen text from onNewContent to collectors over a conflated channel. Sending
 * therefore never suspends, and the newest list replaces any unread one. Collectors receive only
 * distinct lists that stay unchanged for 500 ms.
 */
package com.pelvatro.keyboard.view

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.receiveAsFlow

object ScreenContentBus {
    val contentChannel = Channel<List<String>>(Channel.CONFLATED)
    private const val DEBOUNCE_TIMEOUT_MILLIS = 500L

    // A new flow is built on every access
    val newScreenContent: Flow<List<String>>
        get() = contentChannel.receiveAsFlow()
            .distinctUntilChanged()
            .debounce(DEBOUNCE_TIMEOUT_MILLIS)

    suspend fun onNewContent(content: List<String>) {
        contentChannel.send(content)
    }
}
