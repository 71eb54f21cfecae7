/*
 * Pairs an application id with an optional translation language, which is null by default.
 */
package com.pelvatro.keyboard.data.model

data class StaticTextsRequest(
    val applicationId: String,
    val translateLang: String? = null,
)
