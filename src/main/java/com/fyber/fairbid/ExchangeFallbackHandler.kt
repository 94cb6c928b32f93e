/*
 * Holds only a concurrent map, so different threads can store and read fallbacks.
 */
package com.fyber.fairbid

import java.util.concurrent.ConcurrentHashMap

/** The exchange fallbacks that auctions left, by ad type and placement id. */
class ExchangeFallbackHandler {
    val exchangeFallbacks: MutableMap<Pair<String, Int>, ExchangeFallback> = ConcurrentHashMap()
}
