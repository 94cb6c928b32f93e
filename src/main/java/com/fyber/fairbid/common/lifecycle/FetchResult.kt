/*
 * The private constructor leaves Factory as the only maker, and each factory hands out one shared
 * success instance.
 */
package com.fyber.fairbid.common.lifecycle

/** The outcome of fetching an ad: a success, or a failure that says why. */
class FetchResult private constructor(val fetchFailure: FetchFailure?) {
    fun isSuccess() = fetchFailure == null

    class Factory {
        val success = FetchResult(null)

        fun getFailedFetchResult(fetchFailure: FetchFailure) = FetchResult(fetchFailure)
    }
}
