/*
 * Wraps the returned StaticText entries in a single suggestions list.
 */
package com.pelvatro.keyboard.data.model

data class StaticTextsResponse(
    val suggestions: List<StaticText>
)
