/*
 * Keeps what one auction left for a placement so that a later, different request can take its
 * fill. The accessors return the stored pieces unchanged, and price reads only the auction's
 * pricing. requestFill stamps every result it builds with the new request's id, never the
 * auction's. On success it copies the fill model's own cpm and pricing value, not the auction's.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * What the exchange's auction answered for a placement: the request it answered, the auction's
 * pricing, and the fill it left with that fill's state.
 */
class ExchangeFallback(
    private val mediationRequest: MediationRequest?,
    private val auctionResult: AuctionResult?,
    private val fill: NetworkModel?,
    private val fillState: FillState?,
    private val fetchResultFactory: FetchResult.Factory
) {
    class AuctionResult(val pricingInfo: PricingInfo)

    class FillState(val isReady: Boolean)

    fun mediationRequest() = mediationRequest

    fun auctionResult() = auctionResult

    fun fillState() = fillState

    /**
     * This is null when there was no auction result or no pricing value; the fill model's
     * pricingValue is never read here.
     */
    fun price(): Double? = auctionResult?.pricingInfo?.pricingValue()

    /**
     * Gives the fill to a new request: a successful result, which the listener hears of first, when
     * the fill is ready; a failed one when it isn't; null when there is no fill.
     */
    fun requestFill(mediationRequest: MediationRequest, listener: ExchangeFallbackFillListener): NetworkResult? {
        val fill = fill ?: return null
        // A null fill state takes this branch too, because `!= true` treats null and false alike.
        if (fillState?.isReady != true) {
            val failure = FetchFailure(RequestFailure.NO_FILL, "The exchange fill is not ready")
            // No adapter, cpm or pricing value is set, so the failed result carries a cpm and
            // pricing value of 0.0.
            return NetworkResult.Builder(fetchResultFactory.getFailedFetchResult(failure), fill, null, mediationRequest.requestId).build()
        }
        // The listener runs before the success result is built and returned, so the attempt is
        // heard before the caller holds the result.
        listener.onFill(fill, auctionResult?.pricingInfo)
        return NetworkResult.Builder(fetchResultFactory.success, fill, null, mediationRequest.requestId)
            .setCpm(fill.cpm)
            .setPricingValue(fill.pricingValue)
            .build()
    }
}
