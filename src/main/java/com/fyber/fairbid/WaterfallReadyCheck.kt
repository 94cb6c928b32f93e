/*
 * Turns a held fetch into a FillCandidate for one placement, ad unit and model, and gives null
 * when the fetch isn't ready. Through isReadyWithExtraInfo, a missing fetch and an unready one
 * therefore both come back as null.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

/** A ready fetch is a fill candidate, with the ids of the request that fetched it. */
class WaterfallReadyCheck(
    private val placement: Placement,
    private val adUnit: AdUnit,
    private val networkModel: NetworkModel,
    private val adapter: NetworkAdapter?
) : NetworkAdapter.ReadyCheck<UnavailabilityFallbackHandler.FillCandidate> {
    override fun check(fetch: NetworkAdapter.Fetch) = if (fetch.isReady) {
        UnavailabilityFallbackHandler.FillCandidate(
            placement,
            adUnit,
            networkModel,
            adapter,
            fetch.mediationRequest.requestId,
            fetch.mediationRequest.mediationSessionId
        )
    } else {
        null
    }
}
