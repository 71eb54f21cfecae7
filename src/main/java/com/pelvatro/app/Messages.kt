package com.pelvatro.app

/**
 * Values that the panel and the keyboard service pass in their broadcasts.
 */
object Messages {
    /** Sent as "my-integer" when the panel closes; no tab has this position. */
    const val pelvatroAppClosed = 1000
}
