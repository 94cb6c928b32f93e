/*
 * Checks the handler against one interstitial placement whose waterfall is a, the exchange
 * instance, c and b, in that order. Adapters exist only for a and b, so c never has a fetch, and
 * the exchange instance is direct demand. JUnit builds a fresh instance per test, so the adapters,
 * stored fallbacks, executor and recorded events start empty each time. Listeners and the result
 * consumer both append to events, so the assertions see content and order together. Because run
 * shuts the executor down, each test calls run at most once and uses answer or tryModes
 * afterwards.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

// Robolectric runs these because the handler logs through android.util.Log.
@RunWith(RobolectricTestRunner::class)
class UnavailabilityFallbackHandlerTest {
    private val factory = FetchResult.Factory()
    private val adapterA = StandInNetworkAdapter("Network A")
    private val adapterB = StandInNetworkAdapter("Network B")
    /**
     * b's 1.2 is dearer than a's 1.0, and dearer than the 1.0 exchange price in the compare-prices
     * test.
     */
    private val modelA = model("a", 1, 1.0)
    private val modelB = model("b", 2, 1.2)
    /**
     * Direct demand, and no adapter is named "exchange"; the audit test expects this instance to
     * be dropped.
     */
    private val exchangeModel = model("exchange", 3, 0.9, InstanceType.EXCHANGE)
    /**
     * No adapter is named "c", so this network never has a fetch and is audited as
     * NOT_YET_REQUESTED.
     */
    private val noAdapterModel = model("c", 4, 0.5)
    /**
     * Shared by every handler that one test builds; once run shuts it down, it accepts no more
     * work.
     */
    private val executor = ScheduledThreadPoolExecutor(1)
    private val exchangeFallbacks = ExchangeFallbackHandler()
    private val events = mutableListOf<String>()
    private val results = mutableListOf<PlacementRequestResult?>()

    /**
     * Defaults to a mediated instance; every model targets placement 7 and uses one price for cpm
     * and pricing value.
     */
    private fun model(name: String, instanceId: Int, price: Double, type: InstanceType = InstanceType.NETWORK) =
        NetworkModel(name, instanceId, "interstitial", 0, 7, "Level end", emptyList(), emptyMap(), price, price, 0.0, 0.0, type, 0)

    /**
     * `waterfall` sets fallbackToMediation, and exchange fallback is always allowed. Id 9 gives a
     * second placement that the handler also knows.
     */
    private fun placement(waterfall: Boolean = true, id: Int = 7) =
        Placement(id, "Level end", "interstitial", AdUnit(listOf(modelA, exchangeModel, noAdapterModel, modelB)), waterfall, true)

    /**
     * The handler knows placements 7 and 9, so debug id 9 applies and 42 doesn't.
     */
    private fun handler(config: MediationConfig = MediationConfig()) = UnavailabilityFallbackHandler(
        PlacementsHandler(listOf(placement(), placement(id = 9))),
        AdapterPool(mapOf("a" to adapterA, "b" to adapterB)),
        factory, Utils.ClockHelper(), exchangeFallbacks, config, executor
    )

    /**
     * Every fetch is recorded as made by a session-1 request for placement 7, which is where the
     * session-1 in waterfall reports comes from.
     */
    private fun fetched(adapter: StandInNetworkAdapter, model: NetworkModel, ready: Boolean, result: FetchResult = factory.success) =
        adapter.putFetch(model.adType, model.instanceId, NetworkAdapter.Fetch(result, MediationRequest("interstitial", 7, "session-1"), ready))

    /**
     * Stores a marketplace fill under interstitial and 7, made by a session-2 request. A null
     * price leaves out the auction result and gives the model 0.0. A price of 2.0 makes both the
     * auction pricing and the model's pricing value 2.0.
     */
    private fun storeExchange(price: Double?, ready: Boolean = true): MediationRequest {
        val auctionRequest = MediationRequest("interstitial", 7, "session-2")
        exchangeFallbacks.exchangeFallbacks["interstitial" to 7] = ExchangeFallback(
            auctionRequest, price?.let { ExchangeFallback.AuctionResult(PricingInfo(it, 0)) },
            model(Network.FYBERMARKETPLACE.canonicalName, -1, price ?: 0.0, InstanceType.EXCHANGE), ExchangeFallback.FillState(ready), factory
        )
        // Returned so that tests can check that reports carry the auction request's id.
        return auctionRequest
    }

    /**
     * Starts at time 100 with the placement's default ad unit. The attempt listener records the
     * model, the trigger class, the pricing and the request id.
     */
    private fun run(vararg modes: FallbackMode, placement: Placement = placement(), config: MediationConfig = MediationConfig()) {
        handler(config).runFallbackModes(
            100L, placement, placement.getDefaultAdUnit(), modes.toList(),
            { model, request, pricing, trigger -> events += "attempt ${model.name} ${trigger.javaClass.simpleName} ${pricing.pricingValue()} ${request.requestId}" },
            { result -> events += "result"; results += result }
        )
        // Shutdown lets a queued exchange request finish, and awaiting termination makes the
        // results complete before any assertion.
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
    }

    /**
     * Each call builds a new handler over the same adapters and stored fallbacks, and returns
     * whether a fill was reported.
     */
    private fun tryModes(vararg modes: FallbackMode, placement: Placement = placement()): Boolean =
        handler().tryUnavailabilityModes(placement, modes.toList()) { model, trigger, requestId, sessionId ->
            events += "${model.name} ${trigger.javaClass.simpleName} ${model.pricingValue} $requestId $sessionId"
        }

    @Test
    fun tryUnavailabilityModesReportsOnlyTheFirstReadyFill() {
        fetched(adapterA, modelA, ready = false)
        fetched(adapterB, modelB, ready = true)
        val auctionRequest = storeExchange(price = 2.0)

        // ASK reports nothing, and EXCHANGE, ready at 2.0, comes next. Only the marketplace fill
        // is reported even though b is ready too, with the auction request's id and session-2.
        assertTrue(tryModes(FallbackMode.ASK, FallbackMode.EXCHANGE, FallbackMode.WATERFALL))
        assertEquals(listOf("marketplace Exchange 2.0 ${auctionRequest.requestId} session-2"), events)

        events.clear()
        // In the reversed order, b is reported at 1.2 as the first ready waterfall network after
        // the unready a, carrying its fetch's session-1.
        assertTrue(tryModes(FallbackMode.WATERFALL, FallbackMode.EXCHANGE))
        assertTrue(events.single().startsWith("b Waterfall 1.2 ") && events[0].endsWith(" session-1"))

        events.clear()
        // With no auction result, the model's pricing value of 0.0 is reported, and a ready fill
        // still counts.
        storeExchange(price = null)
        assertTrue(tryModes(FallbackMode.EXCHANGE))
        assertTrue("priced by default", events.single().startsWith("marketplace Exchange 0.0 "))
    }

    @Test
    fun tryUnavailabilityModesFindsNothingWithoutAnAllowedReadyFill() {
        fetched(adapterB, modelB, ready = true)
        storeExchange(price = 2.0, ready = false)

        // No modes give no report.
        assertFalse(tryModes())
        // The placement bars the waterfall and the stored exchange fill isn't ready, so both modes
        // come up empty.
        assertFalse(tryModes(FallbackMode.WATERFALL, FallbackMode.EXCHANGE, placement = placement(waterfall = false)))
        // Neither COMPARE_PRICES nor NONE reports, even with b ready.
        assertFalse(tryModes(FallbackMode.COMPARE_PRICES, FallbackMode.NONE))
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun waterfallFillBecomesTheResultAfterTheAttemptIsHeard() {
        fetched(adapterA, modelA, ready = false)
        fetched(adapterB, modelB, ready = true)
        // The handler knows debug id 9, so the result's request targets placement 9 instead of 7.
        run(FallbackMode.WATERFALL, config = MediationConfig(debugPlacementId = 9))

        val result = results.single()!!
        // The attempt is heard first, priced 0.0, under the same new request that the result
        // carries.
        assertEquals(listOf("attempt b Waterfall 0.0 ${result.mediationRequest.requestId}", "result"), events)
        assertEquals(9, result.mediationRequest.placementId)
        assertTrue(result.networkResult.fetchResult.isSuccess())
        // The cpm and pricing value come from b's model, and the demand source is adapter b's
        // name.
        assertEquals(1.2, result.networkResult.cpm, 0.0)
        assertEquals(1.2, result.networkResult.pricingValue, 0.0)
        assertEquals("Network B", result.networkResult.demandSource)
        assertEquals(result.mediationRequest.requestId, result.networkResult.requestId)
        assertTrue(result.trigger is FallbackTrigger.Unavailability.Waterfall)
        // Four networks minus the exchange instance leave three audit entries.
        assertEquals(3, result.waterfallAuditResult.entries.size)
    }

    @Test
    fun debugPlacementAppliesOnlyWhenThePlacementsHandlerHoldsIt() {
        fetched(adapterB, modelB, ready = true)
        // Id 42 is not among the handler's placements, so the request keeps placement 7.
        run(FallbackMode.ASK, placement = placement(waterfall = false), config = MediationConfig(debugPlacementId = 42))
        assertEquals(7, results.single()!!.mediationRequest.placementId)
    }

    @Test
    fun noReadyFillGoesOnAndEndsInOneNullAsNoneDoesAtOnce() {
        fetched(adapterA, modelA, ready = false)
        // a isn't ready, b has no fetch and no exchange fill is stored, so all three modes pass
        // and a single null ends the run.
        run(FallbackMode.WATERFALL, FallbackMode.EXCHANGE, FallbackMode.ASK)
        assertEquals(listOf<PlacementRequestResult?>(null), results)

        fetched(adapterB, modelB, ready = true)
        // NONE answers null at once, even though b is now ready.
        assertNull(answer(FallbackMode.NONE))
    }

    @Test
    fun exchangeFillIsRequestedOnTheExecutorAndHeardBeforeTheResult() {
        storeExchange(price = 2.0)
        // EXCHANGE comes first and its fill is ready, so WATERFALL is never reached; the answer
        // comes from the executor, which run waits for.
        run(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)

        val result = results.single()!!
        // The attempt is priced by the auction's 2.0 and names the new request, not the stored
        // auction request.
        assertEquals(listOf("attempt marketplace Exchange 2.0 ${result.mediationRequest.requestId}", "result"), events)
        assertTrue(result.networkResult.fetchResult.isSuccess())
        assertEquals(2.0, result.networkResult.pricingValue, 0.0)
        assertTrue(result.trigger is FallbackTrigger.Unavailability.Exchange)
    }

    @Test
    fun failedOrMissingExchangeFillGoesOnWithTheNextModes() {
        fetched(adapterB, modelB, ready = true)
        storeExchange(price = 2.0, ready = false)
        // The unready exchange fill yields a failed result, and the handler goes on to b.
        run(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
        assertTrue(results.single()!!.trigger is FallbackTrigger.Unavailability.Waterfall)

        exchangeFallbacks.exchangeFallbacks.clear()
        // With nothing stored, the exchange is passed over without the executor, so answer reads
        // the result even though run has shut the executor down.
        assertTrue("answered on the calling thread", answer(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)!!.trigger is FallbackTrigger.Unavailability.Waterfall)
    }

    @Test
    fun comparePricesRunsTheDearerFirstATieGoesToTheExchangeAndNoExchangePriceLeavesTheWaterfall() {
        fetched(adapterB, modelB, ready = true)
        storeExchange(price = 1.2)
        // A 1.2 tie between b and the exchange goes to the exchange.
        run(FallbackMode.COMPARE_PRICES)
        assertTrue(results.single()!!.trigger is FallbackTrigger.Unavailability.Exchange)

        storeExchange(price = 1.0)
        // b's 1.2 beats 1.0, so the waterfall answers first on the calling thread, and the
        // shut-down executor is never needed.
        assertTrue(answer(FallbackMode.COMPARE_PRICES)!!.trigger is FallbackTrigger.Unavailability.Waterfall)

        storeExchange(price = null)
        fetched(adapterB, modelB, ready = false)
        // Without an auction price the exchange is never tried, even though its fill is ready, and
        // b is no longer ready.
        assertNull("the exchange is not tried", answer(FallbackMode.COMPARE_PRICES))
    }

    /** The answer given on the calling thread, when the exchange is not requested. */
    private fun answer(vararg modes: FallbackMode): PlacementRequestResult? {
        // The variable stays null unless the consumer runs before runFallbackModes returns, so a
        // late answer would read as no fill.
        var answer: PlacementRequestResult? = null
        // Starts at time 0 with an attempt listener that ignores every call.
        handler().runFallbackModes(0, placement(), placement().getDefaultAdUnit(), modes.toList(), { _, _, _, _ -> }, { answer = it })
        return answer
    }

    @Test
    fun waterfallAuditListsEachNetworkButDirectDemandWithItsCurrentFetchResult() {
        val failed = factory.getFailedFetchResult(FetchFailure(RequestFailure.NO_FILL, "no fill"))
        fetched(adapterA, modelA, ready = false, result = failed)

        // Builds the audit directly at request time 0, without running any modes.
        val entries = handler().buildWaterfallAudit(placement(), MediationRequest("interstitial", 7), 0).entries
        // The exchange instance is dropped, and the rest keep their waterfall order.
        assertEquals(listOf("a", "c", "b"), entries.map { it.networkModel.name })
        // a's entry holds the same failed result as its current fetch.
        assertEquals(failed, entries[0].fetchResult)
        // c has no adapter and b has no fetch, so both entries get NOT_YET_REQUESTED.
        assertEquals(listOf(RequestFailure.NOT_YET_REQUESTED, RequestFailure.NOT_YET_REQUESTED),
            entries.drop(1).map { it.fetchResult.fetchFailure?.errorType })
    }
}
