/*
 * Exposes a fixed default ad unit and two flags, fixed at construction, that gate fallback to the
 * waterfall and to the exchange.
 */
package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AdUnit

/** A place in the game that shows ads of one type, and where its unavailability fallback may look. */
class Placement(
    val id: Int,
    val name: String,
    val adType: String,
    private val defaultAdUnit: AdUnit,
    private val fallbackToMediation: Boolean,
    private val fallbackToExchange: Boolean
) {
    fun canFallbackToMediation() = fallbackToMediation

    fun canFallbackToExchange() = fallbackToExchange

    fun getDefaultAdUnit() = defaultAdUnit
}
