/*
 * Callers pass these as an ordered list, and NONE ends the search.
 */
package com.fyber.fairbid

/** Where a placement looks for a fill when its own request has none. */
enum class FallbackMode {
    WATERFALL,
    EXCHANGE,
    ASK,
    COMPARE_PRICES,
    NONE
}
