/*
 * Wires a real handler to one rewarded placement with a stored exchange fill. Network A's fetch
 * succeeded but isn't ready, B's is ready, and both fetches come from one earlier request.
 * tryUnavailabilityModes only reports a fill. runFallbackModes then runs twice, once comparing
 * prices and once with the waterfall alone, and prints each attempt and result.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.adapter.StandInNetworkAdapter
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Does the part of the mediation flow that owns the handler, for one rewarded placement with two
 * networks and an exchange fallback. Run it with: mvn -q test -Dtest=FallbackExample
 */
@RunWith(RobolectricTestRunner::class)
class FallbackExample {
    /**
     * Every model shares the ad type and placement 12, and uses one price for both cpm and
     * pricingValue.
     */
    private fun model(name: String, instanceId: Int, price: Double, type: InstanceType) =
        NetworkModel(name, instanceId, "rewarded", 0, 12, "Extra life", emptyList(), emptyMap(), price, price, 0.0, 0.0, type, 0)

    @Test
    fun run() {
        val factory = FetchResult.Factory()
        val networkA = model("network-a", 101, 1.5, InstanceType.NETWORK)
        val networkB = model("network-b", 102, 0.8, InstanceType.NETWORK)
        // The waterfall order is A then B, and both fallback flags are true.
        val placement = Placement(12, "Extra life", "rewarded", AdUnit(listOf(networkA, networkB)), true, true)
        val adapterA = StandInNetworkAdapter("Network A")
        val adapterB = StandInNetworkAdapter("Network B")
        val earlierRequest = MediationRequest("rewarded", 12, "session-1")
        adapterA.putFetch("rewarded", 101, NetworkAdapter.Fetch(factory.success, earlierRequest, false))
        adapterB.putFetch("rewarded", 102, NetworkAdapter.Fetch(factory.success, earlierRequest, true))

        val exchangeFallbacks = ExchangeFallbackHandler()
        // The key pairs the placement's ad type and id, matching how the map is keyed.
        exchangeFallbacks.exchangeFallbacks["rewarded" to 12] = ExchangeFallback(
            MediationRequest("rewarded", 12, "session-1"),
            ExchangeFallback.AuctionResult(PricingInfo(1.1, System.currentTimeMillis())),
            model(Network.FYBERMARKETPLACE.canonicalName, -1, 1.1, InstanceType.EXCHANGE),
            ExchangeFallback.FillState(true),
            factory
        )
        // Uses a single thread, on which exchange requests run.
        val executor = ScheduledThreadPoolExecutor(1)
        val handler = UnavailabilityFallbackHandler(
            PlacementsHandler(listOf(placement)),
            AdapterPool(mapOf("network-a" to adapterA, "network-b" to adapterB)),
            factory, Utils.ClockHelper(), exchangeFallbacks, MediationConfig(), executor
        )

        val modes = listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
        // The tests expect only the first ready fill, in mode order, to be reported. Here that is
        // the marketplace fill at 1.1, under the stored request's id and session-1.
        val available = handler.tryUnavailabilityModes(placement, modes) { model, trigger, requestId, sessionId ->
            println("Fallback available: ${model.name} at ${model.pricingValue} (${trigger.javaClass.simpleName}, request $requestId, session $sessionId)")
        }
        println("tryUnavailabilityModes($modes) = $available")

        // COMPARE_PRICES sets the exchange's 1.1 against the ready B at 0.8, so the exchange runs
        // first. The WATERFALL run then fills from B, with the attempt priced 0.0.
        for (runModes in listOf(listOf(FallbackMode.COMPARE_PRICES), listOf(FallbackMode.WATERFALL))) {
            handler.runFallbackModes(System.currentTimeMillis(), placement, placement.getDefaultAdUnit(), runModes,
                { model, request, pricing, _ -> println("Attempt: ${model.name} priced ${pricing.pricingValue()} for request ${request.requestId}") },
                { result ->
                    val network = result?.networkResult
                    // The exchange result sets no demand source and so prints null, while B's
                    // prints the adapter name "Network B". Both audits hold two entries, because
                    // neither network is direct demand.
                    println("runFallbackModes($runModes) = " + if (result == null) "no fill" else
                        "${network?.networkModel?.name}: success ${network?.fetchResult?.isSuccess()}, cpm ${network?.cpm}, " +
                            "demand source ${network?.demandSource}, audit of ${result.waterfallAuditResult.entries.size} networks")
                })
        }
        // Shutdown still runs queued tasks, and the wait lets the exchange run's lines print
        // before the test ends; they may come after the waterfall run's lines.
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
    }
}
