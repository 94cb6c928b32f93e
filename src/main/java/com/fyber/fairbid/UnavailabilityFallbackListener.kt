/*
 * Both ids may be null, and WaterfallReadyCheck passes the ids of the request that fetched the
 * fill.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel

/** Hears of a ready fill that an unavailable placement can fall back to. */
fun interface UnavailabilityFallbackListener {
    fun onFallbackAvailable(
        networkModel: NetworkModel,
        trigger: FallbackTrigger,
        requestId: String?,
        mediationSessionId: String?
    )
}
