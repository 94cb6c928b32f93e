package com.fyber.fairbid

import com.fyber.fairbid.mediation.display.NetworkModel

/** An ad unit's waterfall: its network instances in order. */
class AdUnit(val networkModels: List<NetworkModel>)
