/*
 * Finds a substitute fill when a placement's ad is unavailable, by walking an ordered list of
 * fallback modes until one yields a ready waterfall instance or an exchange fill.
 * tryUnavailabilityModes only checks, synchronously, whether some mode could fill and reports it
 * to an optional listener. runFallbackModes builds a PlacementRequestResult for a found fill, or
 * passes null to the consumer. Both recurse on the list with its head dropped; COMPARE_PRICES
 * swaps in a new list ordered by price, and the exchange path resumes the chain on the executor.
 * Every adapter pool lookup locks the pool object.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class UnavailabilityFallbackHandler(
    val placementsHandler: PlacementsHandler,
    val adapterPool: AdapterPool,
    val fetchResultFactory: FetchResult.Factory,
    val clockHelper: Utils.ClockHelper,

    val exchangeFallbackHandler: ExchangeFallbackHandler,
    val mediationConfig: MediationConfig,
    executorService: ScheduledThreadPoolExecutor
) {

    /**
     * Taken as a ScheduledThreadPoolExecutor but held as the ScheduledExecutorService interface;
     * runFallbackModes uses it only to run exchange fill requests off the caller's thread.
     */
    val executorService: ScheduledExecutorService = executorService

    /**
     * Everything a ready waterfall instance needs downstream: findReadyWaterfallFill gets it from
     * the adapter's ready check, runFallbackModes puts its placement and adUnit into the result,
     * and tryUnavailabilityModes forwards its requestId and mediationSessionId to the listener.
     */
    class FillCandidate(
        val placement: Placement,
        val adUnit: AdUnit,
        val networkModel: NetworkModel,
        val adapter: NetworkAdapter?,
        val requestId: String?,
        val mediationSessionId: String?
    )

    /**
     * Returns true once a mode has a ready fill, after notifying the listener for that mode only,
     * so the listener fires at most once per call. ASK, COMPARE_PRICES and NONE never count as a
     * fill here, even though canFallback allows the first two. Example: with [EXCHANGE, WATERFALL]
     * and no ready exchange, it recurses on [WATERFALL] and returns whether a waterfall instance
     * is ready.
     */
    fun tryUnavailabilityModes(
        placement: Placement,
        modes: List<FallbackMode>,
        onUnavailabilityFallbackAttempt: UnavailabilityFallbackListener?
    ): Boolean {
        /**
         * An empty list ends the recursion with false.
         */
        val mode = modes.firstOrNull() ?: return false
        val isFallbackAvailable = FallbackModeChecker.canFallback(mode, placement)
        if (isFallbackAvailable) {
            val isFillFound = when (mode) {
                FallbackMode.WATERFALL -> {
                    val fillCandidate = findReadyWaterfallFill(placement)
                    if (fillCandidate != null) {
                        onUnavailabilityFallbackAttempt?.onFallbackAvailable(
                            fillCandidate.networkModel,
                            FallbackTrigger.Unavailability.Waterfall(FallbackReason.UNAVAILABLE),
                            fillCandidate.requestId,
                            fillCandidate.mediationSessionId
                        )
                    }
                    fillCandidate != null
                }
                FallbackMode.EXCHANGE -> {
                    val exchangeFallback =
                        exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
                    // Comparing with true treats a missing exchange fallback or a null fill state
                    // as not filled.
                    val isFilled = exchangeFallback?.fillState()?.isReady == true

                    if (isFilled) {
                        // Without an auction result the price comes from a default pricing info
                        // stamped with the current time.
                        val pricingInfo = exchangeFallback.auctionResult()?.pricingInfo
                            ?: PricingInfo.Default(clockHelper.currentTimeMillis)
                        // A synthetic model for the marketplace exchange instance, so the listener
                        // gets the same type as for a waterfall fill; only the pricing value comes
                        // from the auction, all other numbers are fixed.
                        val networkModel = NetworkModel(
                            Network.FYBERMARKETPLACE.canonicalName,
                            -1,
                            placement.adType,
                            3,
                            placement.id,
                            placement.name,
                            emptyList(),
                            emptyMap(),
                            0.0,
                            pricingInfo.pricingValue(),
                            0.0,
                            0.0,
                            InstanceType.EXCHANGE,
                            0
                        )
                        val mediationRequest = exchangeFallback.mediationRequest()
                        onUnavailabilityFallbackAttempt?.onFallbackAvailable(
                            networkModel,
                            FallbackTrigger.Unavailability.Exchange(FallbackReason.UNAVAILABLE),
                            mediationRequest?.requestId,
                            mediationRequest?.mediationSessionId
                        )
                    }
                    isFilled
                }

                FallbackMode.ASK, FallbackMode.COMPARE_PRICES, FallbackMode.NONE -> false
            }

            // Short-circuits: once a fill is found, later modes are not checked.
            return isFillFound ||
                    tryUnavailabilityModes(
                        placement,
                        modes.drop(1),
                        onUnavailabilityFallbackAttempt
                    )
        } else {
            return tryUnavailabilityModes(
                placement,
                modes.drop(1),
                onUnavailabilityFallbackAttempt
            )
        }
    }

    /**
     * Ends by handing a result or null to requestResultConsumer. Callers must not assume it has
     * been invoked when this returns, because the exchange mode finishes later on the executor
     * thread.
     */
    fun runFallbackModes(
        requestStartMillis: Long,
        placement: Placement,
        adUnit: AdUnit,
        modes: List<FallbackMode>,
        onUnavailabilityFallbackAttempt: UnavailabilityFallbackAttemptListener,
        requestResultConsumer: RequestResultConsumer
    ) {
        val mode = modes.firstOrNull()
        // No modes left means no fallback fill, so the consumer gets null.
        if (mode != null) {
            if (FallbackModeChecker.canFallback(mode, placement)) {
                Logger.debug("UnavailabilityFallbackHandler - Unavailability fallback is possible, proceeding with fallback mode $mode...")
                when (mode) {
                    FallbackMode.EXCHANGE -> {
                        val exchangeFallback =
                            exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
                        // With no exchange fallback registered for this ad type and id, control
                        // leaves the when and the tail of the list is tried.
                        if (exchangeFallback != null) {
                            // The fill request runs on the executor. Returning at once keeps this
                            // call from also walking the remaining modes, which
                            // attemptExchangeFallback does itself on failure.
                            executorService.execute {
                                attemptExchangeFallback(
                                    handler = this,
                                    placement = placement,
                                    exchangeFallback = exchangeFallback,
                                    onUnavailabilityFallbackAttempt = onUnavailabilityFallbackAttempt,
                                    requestStartMillis = requestStartMillis,
                                    adUnit = adUnit,
                                    requestResultConsumer = requestResultConsumer,
                                    fallbackModesByOrder = modes
                                )
                            }
                            // The exchange fallback path owns the remaining fallback chain after its async lookup.
                            return
                        } else {
                            Logger.debug("UnavailabilityFallbackHandler - No exchange fallback fill found, proceeding...")
                        }
                    }

                    FallbackMode.COMPARE_PRICES -> {
                        Logger.debug("UnavailabilityFallbackHandler - Comparing prices to decide fallback order")
                        // priceBid is the first ready waterfall model, and only when the placement
                        // allows mediation fallback.
                        val priceBid = FallbackMode.WATERFALL.takeIf {
                            FallbackModeChecker.canFallback(it, placement)
                        }?.let {
                            findReadyWaterfallFill(placement)?.networkModel
                        }
                        val exchangeBid = FallbackMode.EXCHANGE.takeIf {
                            FallbackModeChecker.canFallback(it, placement)
                        }?.let {
                            exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id]
                        }
                        val exchangePrice = exchangeBid?.price()
                        // The tail of the original list is dropped and replaced by this order.
                        // Example: exchange 1.2 and waterfall 1.0 gives 0.2 >= 0, so EXCHANGE goes
                        // first; equal prices also favor the exchange. Without a waterfall fill
                        // the exchange price is compared with 0.0. A null exchange price (exchange
                        // not allowed, not registered, or unpriced) leaves only WATERFALL.
                        val modesByOrder = when {
                            exchangePrice == null -> listOf(FallbackMode.WATERFALL)
                            exchangePrice - (priceBid?.pricingValue ?: 0.0) >= 0.0 ->
                                listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)

                            else -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                        }
                        Logger.debug("UnavailabilityFallbackHandler - Fallback modes from pricing - ${modesByOrder.joinToString(",", prefix = "[", postfix = "]")}")
                        // The new list holds no COMPARE_PRICES, so this recursion cannot reorder
                        // again.
                        runFallbackModes(
                            requestStartMillis,
                            placement,
                            adUnit,
                            modesByOrder,
                            onUnavailabilityFallbackAttempt,
                            requestResultConsumer
                        )
                        return
                    }

                    FallbackMode.NONE -> {
                        requestResultConsumer.accept(null)
                        return
                    }

                    FallbackMode.WATERFALL, FallbackMode.ASK -> Unit
                }
                // ASK is served like WATERFALL: the first ready waterfall instance wins.
                if (mode == FallbackMode.WATERFALL || mode == FallbackMode.ASK) {
                    findReadyWaterfallFill(placement)?.let { fillCandidate ->
                        val fill = fillCandidate.networkModel
                        // A fresh request for this placement, passed through the debug-placement
                        // adjustment, becomes the request id for both the result and the audit.
                        val mediationRequest = MediationRequestUtils.applyDebugPlacement(
                            MediationRequest(placement.adType, placement.id),
                            mediationConfig,
                            placementsHandler
                        )
                        // The result copies cpm and pricing value from the model; the demand
                        // source is set only when the builder holds an adapter.
                        val successResult =
                            NetworkResult.Builder(
                                fetchResultFactory.success,
                                fill,
                                fillCandidate.adapter,
                                mediationRequest.requestId
                            ).run {
                                setCpm(fill.cpm)
                                setPricingValue(fill.pricingValue)
                                networkAdapter?.let { setDemandSource(it.marketingName) }
                                build()
                            }

                        Logger.debug("UnavailabilityFallbackHandler - Waterfall fill [${fill.instanceId} - ${fill.name}] found and ready, proceeding...")
                        // The attempt is reported with default pricing at the current time, not
                        // the fill's own price.
                        val pricingInfo = PricingInfo.Default(clockHelper.currentTimeMillis)
                        val trigger = FallbackTrigger.Unavailability.Waterfall(FallbackReason.UNAVAILABLE)
                        // The listener hears of the attempt before the consumer receives the
                        // result.
                        onUnavailabilityFallbackAttempt.onFallbackAttempt(
                            fill,
                            mediationRequest,
                            pricingInfo,
                            trigger
                        )
                        val waterfallAuditResult = buildWaterfallAudit(
                            placement,
                            mediationRequest,
                            requestStartMillis
                        )
                        // The registered exchange fallback, if any, rides along in the result even
                        // though the waterfall won.
                        requestResultConsumer.accept(
                            PlacementRequestResult(
                                fillCandidate.placement,
                                fillCandidate.adUnit,
                                mediationRequest,
                                requestStartMillis,
                                clockHelper.currentTimeMillis,
                                waterfallAuditResult,
                                null,
                                exchangeFallbackHandler.exchangeFallbacks[placement.adType to placement.id],
                                successResult,
                                trigger
                            )
                        )
                        // Returning here skips the rest of the chain; when no fill is found the
                        // elvis branch only logs and execution reaches the recursion below.
                        return
                    }
                        ?: Logger.debug("UnavailabilityFallbackHandler - No waterfall fill found, proceeding...")
                }
                // This mode produced nothing, so continue with the remaining modes.
                runFallbackModes(
                    requestStartMillis,
                    placement,
                    adUnit,
                    modes.drop(1),
                    onUnavailabilityFallbackAttempt,
                    requestResultConsumer
                )
            } else {
                // The placement forbids this mode, so it is skipped rather than ending the chain.
                Logger.debug("UnavailabilityFallbackHandler - Can't fallback for mode $mode. Continue with the next one...")
                runFallbackModes(
                    requestStartMillis, placement, adUnit, modes.drop(1),
                    onUnavailabilityFallbackAttempt, requestResultConsumer
                )
            }
        } else {
            Logger.debug("UnavailabilityFallbackHandler - No fallback fill found for [${placement.id} - ${placement.adType}]")
            requestResultConsumer.accept(null)
        }
    }

    /**
     * Maps a mode to the placement's permission: WATERFALL and EXCHANGE ask the placement, ASK and
     * COMPARE_PRICES are always allowed, NONE never.
     */
    object FallbackModeChecker {
        @JvmStatic
        fun canFallback(fallbackMode: FallbackMode, placement: Placement) = when (fallbackMode) {
            FallbackMode.WATERFALL -> placement.canFallbackToMediation()
            FallbackMode.EXCHANGE -> placement.canFallbackToExchange()
            FallbackMode.COMPARE_PRICES, FallbackMode.ASK -> true
            FallbackMode.NONE -> false
        }
    }

    /**
     * Walks the default ad unit's network models in their listed order, so that order sets the
     * priority. A model is skipped when the pool has no adapter for its name or the adapter's
     * ready check returns null; the first non-null check result is returned.
     */
    fun findReadyWaterfallFill(placement: Placement): FillCandidate? {
        val adUnit = placement.getDefaultAdUnit()

        return adUnit.networkModels.firstNotNullOfOrNull { fill ->
            val adapter = synchronized(adapterPool) {
                adapterPool.getAdapter(fill.name, true)
            }

            adapter?.let {
                adapter.isReadyWithExtraInfo(
                    fill.adType,
                    fill.instanceId,
                    WaterfallReadyCheck(placement, adUnit, fill, adapter)
                )
            }
        }
    }

    /**
     * Records readiness for each non-direct-demand network: every entry starts with one shared
     * failed result, NOT_YET_REQUESTED, and takes the adapter's ready-check result only when an
     * adapter exists and returns non-null. The audit spans from the request start to now.
     */
    fun buildWaterfallAudit(
        placement: Placement,
        mediationRequest: MediationRequest,
        requestStartMillis: Long
    ): WaterfallAuditResult = placement.getDefaultAdUnit().let { adUnit ->
        val unavailableResult = fetchResultFactory.getFailedFetchResult(
            FetchFailure(
                RequestFailure.NOT_YET_REQUESTED,
                "Not yet requested"
            )
        )

        // Direct-demand models are left out of the audit.
        val auditEntries = adUnit.networkModels.filterNot(NetworkModel::isDirectDemand).map { network ->
            val adapter = synchronized(adapterPool) {
                adapterPool.getAdapter(network.name, true)
            }

            WaterfallAuditEntry(
                adapter,
                network,
                unavailableResult,
                fetchResultFactory
            ).apply {
                adapter?.isReadyWithExtraInfo(
                    network.adType,
                    network.instanceId,
                    FetchResultReadyCheck.INSTANCE
                )?.let { updateFetchResult(it) }
            }
        }

        // The null arguments stand for audit fields this path does not fill in.
        WaterfallAuditResult(
            placement,
            adUnit,
            mediationRequest,
            null,
            requestStartMillis,
            clockHelper.currentTimeMillis,
            null,
            auditEntries
        )
    }

    companion object {
        /**
         * Runs on the handler's executor. Asks the exchange fallback for a fill with a listener
         * bound to this request and trigger; on success it delivers a result that includes a fresh
         * audit, otherwise it continues with the modes after the exchange.
         */
        private fun attemptExchangeFallback(
            handler: UnavailabilityFallbackHandler,
            placement: Placement,
            exchangeFallback: ExchangeFallback,
            onUnavailabilityFallbackAttempt: UnavailabilityFallbackAttemptListener,
            requestStartMillis: Long,
            adUnit: AdUnit,
            requestResultConsumer: RequestResultConsumer,
            fallbackModesByOrder: List<FallbackMode>
        ) {
            // The same debug-adjusted request is passed to requestFill, the listener and the
            // result, so all three share one request id.
            val mediationRequest = MediationRequestUtils.applyDebugPlacement(
                MediationRequest(placement.adType, placement.id),
                handler.mediationConfig,
                handler.placementsHandler
            )
            val trigger = FallbackTrigger.Unavailability.Exchange(FallbackReason.UNAVAILABLE)
            // takeIf turns an unsuccessful fetch into null, so failures take the same continue
            // path as having no result at all.
            val successResult = exchangeFallback.requestFill(
                mediationRequest,
                ExchangeFallbackFillListener(handler, placement, onUnavailabilityFallbackAttempt, mediationRequest, trigger)
            )?.takeIf { it.fetchResult.isSuccess() }
                ?.run {
                    Logger.debug("UnavailabilityFallbackHandler - Exchange fallback fill found, proceeding...")
                    val waterfallAuditResult = handler.buildWaterfallAudit(
                        placement,
                        mediationRequest,
                        requestStartMillis
                    )
                    PlacementRequestResult(
                        placement,
                        adUnit,
                        mediationRequest,
                        requestStartMillis,
                        handler.clockHelper.currentTimeMillis,
                        waterfallAuditResult,
                        null,
                        exchangeFallback,
                        this,
                        trigger
                    )
                }
            // Exactly one of the two branches runs, so the consumer gets this result or the
            // outcome of the remaining chain.
            if (successResult != null) {
                requestResultConsumer.accept(successResult)
            } else {
                Logger.debug("UnavailabilityFallbackHandler - No exchange fallback fill found, proceeding...")
                // Continue after this chosen mode only; do not re-check or retry it afterward.
                handler.runFallbackModes(
                    requestStartMillis,
                    placement,
                    adUnit,
                    modes = fallbackModesByOrder.drop(1),
                    onUnavailabilityFallbackAttempt,
                    requestResultConsumer
                )
            }
        }
    }
}
