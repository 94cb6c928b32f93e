/*
 * Subclasses supply only getFetch. isReadyWithExtraInfo runs a caller's ReadyCheck over that
 * fetch, so the caller chooses the type of the answer.
 */
package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.mediation.request.MediationRequest

/** An ad network as the mediation sees it: the fetches it holds, per ad type and instance. */
abstract class NetworkAdapter {
    abstract val marketingName: String

    /** An instance's last fetch: its outcome, the request that made it, and whether its ad can be shown. */
    class Fetch(val fetchResult: FetchResult, val mediationRequest: MediationRequest, val isReady: Boolean)

    /** A question asked of an instance's fetch; null is "no". */
    fun interface ReadyCheck<T> {
        fun check(fetch: Fetch): T?
    }

    /** The instance's last fetch, or null when the adapter holds none. */
    protected abstract fun getFetch(adType: String, instanceId: Int): Fetch?

    fun <T> isReadyWithExtraInfo(adType: String, instanceId: Int, check: ReadyCheck<T>): T? =
        getFetch(adType, instanceId)?.let(check::check)
}
