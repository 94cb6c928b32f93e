/*
 * Redirects a request to the configured debug placement and keeps its session id.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler

object MediationRequestUtils {
    /**
     * The request for the config's debug placement when the placements handler holds it; else the
     * request as it came.
     */
    @JvmStatic
    fun applyDebugPlacement(
        mediationRequest: MediationRequest,
        mediationConfig: MediationConfig,
        placementsHandler: PlacementsHandler
    ): MediationRequest {
        // A null debug id and an id the handler doesn't know both fall to the elvis branch, which
        // returns the original request.
        val debugPlacement = mediationConfig.debugPlacementId?.let(placementsHandler::getPlacementForId)
            ?: return mediationRequest
        // The new request draws its own random requestId, so it never shares the caller's id.
        return MediationRequest(debugPlacement.adType, debugPlacement.id, mediationRequest.mediationSessionId)
    }
}
