package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement

/** Lets the attempt listener hear of an exchange fallback fill, priced by the placement's auction. */
class ExchangeFallbackFillListener(
    private val handler: UnavailabilityFallbackHandler,
    private val placement: Placement,
    private val onUnavailabilityFallbackAttempt: UnavailabilityFallbackAttemptListener,
    private val mediationRequest: MediationRequest,
    private val trigger: FallbackTrigger
) {
    fun onFill(fill: NetworkModel) {
        val pricingInfo = handler.exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
            ?.auctionResult()?.pricingInfo
            ?: PricingInfo.Default(handler.clockHelper.currentTimeMillis)
        onUnavailabilityFallbackAttempt.onFallbackAttempt(fill, mediationRequest, pricingInfo, trigger)
    }
}
