/*
 * Answers getFetch only from the fetches stored through putFetch.
 */
package com.fyber.fairbid.mediation.adapter

import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for an ad network's adapter: ad networks are ad services and are not rebuilt here. Its
 * fetches, and whether each is ready, are what it was given, per ad type and instance.
 */
class StandInNetworkAdapter(override val marketingName: String) : NetworkAdapter() {
    private val fetches = ConcurrentHashMap<Pair<String, Int>, Fetch>()

    fun putFetch(adType: String, instanceId: Int, fetch: Fetch) {
        fetches[adType to instanceId] = fetch
    }

    override fun getFetch(adType: String, instanceId: Int) = fetches[adType to instanceId]
}
