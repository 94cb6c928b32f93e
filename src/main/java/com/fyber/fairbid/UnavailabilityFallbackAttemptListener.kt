/*
 * Receives the fill, the request now being answered, the pricing that priced it and the trigger; a
 * single lambda can implement it.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest

/** Hears of a fallback fill before its result is handed on. */
fun interface UnavailabilityFallbackAttemptListener {
    fun onFallbackAttempt(
        networkModel: NetworkModel,
        mediationRequest: MediationRequest,
        pricingInfo: PricingInfo,
        trigger: FallbackTrigger
    )
}
