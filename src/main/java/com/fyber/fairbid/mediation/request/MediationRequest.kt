/*
 * Each construction draws a fresh random UUID, so two requests with equal fields still differ.
 */
package com.fyber.fairbid.mediation.request

import java.util.UUID

/** One request for an ad of a placement, told apart from every other by its requestId. */
class MediationRequest(val adType: String, val placementId: Int, val mediationSessionId: String? = null) {
    val requestId: String = UUID.randomUUID().toString()
}
