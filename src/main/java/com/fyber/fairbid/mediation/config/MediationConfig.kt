package com.fyber.fairbid.mediation.config

/** The mediation's settings: the placement that debug requests go to, when one is set. */
class MediationConfig(val debugPlacementId: Int? = null)
