package com.fyber.fairbid

import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult

/** A placement's filled request: what filled it, how, and when. */
class PlacementRequestResult(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val requestStartMillis: Long,
    val requestEndMillis: Long,
    val waterfallAuditResult: WaterfallAuditResult,
    val auctionResult: ExchangeFallback.AuctionResult?,
    val exchangeFallback: ExchangeFallback?,
    val networkResult: NetworkResult,
    val trigger: FallbackTrigger
)
