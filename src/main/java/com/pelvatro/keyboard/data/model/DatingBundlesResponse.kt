/*
 * Response body wrapper that holds the API's list of dating bundles.
 */
package com.pelvatro.keyboard.data.model

data class DatingBundlesResponse(
    val bundles: List<DatingBundle>
)
