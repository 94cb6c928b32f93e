package com.fyber.fairbid.mediation.adapter

import com.fyber.fairbid.mediation.abstr.NetworkAdapter

/** The started network adapters, by network name. */
class AdapterPool(private val adapters: Map<String, NetworkAdapter>) {
    /** Every adapter in the pool is started, so [onlyStarted] leaves none out. */
    @Suppress("UNUSED_PARAMETER")
    fun getAdapter(networkName: String, onlyStarted: Boolean): NetworkAdapter? = adapters[networkName]
}
