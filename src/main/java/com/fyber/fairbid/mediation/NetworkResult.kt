/*
 * NetworkResult is immutable and is built through Builder. Builder takes the four required fields
 * and starts with a cpm and pricing value of 0.0 and a null demandSource until they are set.
 */
package com.fyber.fairbid.mediation

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/** What a network answered to one request: the fetch's outcome and the fill's price. */
class NetworkResult(
    val fetchResult: FetchResult,
    val networkModel: NetworkModel,
    val networkAdapter: NetworkAdapter?,
    val requestId: String,
    val cpm: Double,
    val pricingValue: Double,
    val demandSource: String?
) {
    class Builder(
        val fetchResult: FetchResult,
        val networkModel: NetworkModel,
        val networkAdapter: NetworkAdapter?,
        val requestId: String
    ) {
        private var cpm = 0.0
        private var pricingValue = 0.0
        private var demandSource: String? = null

        /**
         * Each setter returns the builder through apply, so calls can be chained before build.
         */
        fun setCpm(cpm: Double) = apply { this.cpm = cpm }

        fun setPricingValue(pricingValue: Double) = apply { this.pricingValue = pricingValue }

        fun setDemandSource(demandSource: String) = apply { this.demandSource = demandSource }

        /**
         * build reads the current values, so setters called afterwards affect only results built
         * later.
         */
        fun build() = NetworkResult(fetchResult, networkModel, networkAdapter, requestId, cpm, pricingValue, demandSource)
    }
}
