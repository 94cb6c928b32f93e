/*
 * Pairs one waterfall network and its adapter, which may be null, with a fetch result. Because the
 * setter is private, only updateFetchResult can change that result after construction.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel

/** One network of a waterfall audit and the outcome that stands for it. */
class WaterfallAuditEntry(
    val adapter: NetworkAdapter?,
    val networkModel: NetworkModel,
    fetchResult: FetchResult,
    val fetchResultFactory: FetchResult.Factory
) {
    var fetchResult = fetchResult
        private set

    fun updateFetchResult(fetchResult: FetchResult) {
        this.fetchResult = fetchResult
    }
}
