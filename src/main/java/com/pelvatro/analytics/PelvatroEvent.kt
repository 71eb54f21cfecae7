/*
 * An analytics event: a name and an optional parameter bundle.
 */
package com.pelvatro.analytics

import android.os.Bundle

data class PelvatroEvent(
    val name: String,
    val params: Bundle? = null
)
