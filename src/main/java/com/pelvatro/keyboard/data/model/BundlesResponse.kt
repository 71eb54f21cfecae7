/*
 * Body of getBundles: the bundles the server lists.
 */
package com.pelvatro.keyboard.data.model

data class BundlesResponse(
    val bundles: List<Bundle>
)
