/*
 * A stateless singleton that returns the fetch's result whatever isReady says, so a lookup through
 * it is null only when no fetch is held.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/** Gives the outcome of the instance's last fetch, ready or not. */
class FetchResultReadyCheck private constructor() : NetworkAdapter.ReadyCheck<FetchResult> {
    override fun check(fetch: NetworkAdapter.Fetch) = fetch.fetchResult

    companion object {
        @JvmField
        val INSTANCE = FetchResultReadyCheck()
    }
}
