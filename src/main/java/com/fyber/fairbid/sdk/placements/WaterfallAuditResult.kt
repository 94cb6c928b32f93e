package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.AdUnit
import com.fyber.fairbid.ExchangeFallback
import com.fyber.fairbid.WaterfallAuditEntry
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest

/** What the waterfall of a request held, network by network. */
class WaterfallAuditResult(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val winner: NetworkResult?,
    val requestStartMillis: Long,
    val auditEndMillis: Long,
    val auctionResult: ExchangeFallback.AuctionResult?,
    val entries: List<WaterfallAuditEntry>
)
