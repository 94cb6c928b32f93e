/*
 * Binds the request, placement and trigger of one attempt, so that ExchangeFallback.requestFill
 * can report a fill knowing only the fill and its pricing.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

/** Lets the attempt listener hear of an exchange fallback fill, priced by the auction that left it. */
class ExchangeFallbackFillListener(
    private val handler: UnavailabilityFallbackHandler,
    val placement: Placement,
    private val onUnavailabilityFallbackAttempt: UnavailabilityFallbackAttemptListener,
    private val mediationRequest: MediationRequest,
    private val trigger: FallbackTrigger
) {
    /** Without an auction's pricing, the fill is priced by a default stamped with the current time. */
    fun onFill(fill: NetworkModel, pricingInfo: PricingInfo?) {
        // The handler is used only for its clock, and it is read at the moment of the call.
        onUnavailabilityFallbackAttempt.onFallbackAttempt(
            fill,
            mediationRequest,
            pricingInfo ?: PricingInfo.Default(handler.clockHelper.currentTimeMillis),
            trigger
        )
    }
}
