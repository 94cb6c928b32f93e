/*
 * Holds one instance's identity, placement and price bounds as read-only values. isDirectDemand is
 * computed from instanceType on each read.
 */
package com.fyber.fairbid.mediation.display

import com.fyber.fairbid.InstanceType

/** One network instance of an ad unit, with its prices. The exchange's own demand is direct demand. */
class NetworkModel(
    val name: String,
    val instanceId: Int,
    val adType: String,
    val tier: Int,
    val placementId: Int,
    val placementName: String,
    val rules: List<String>,
    val extras: Map<String, String>,
    val cpm: Double,
    val pricingValue: Double,
    val floorPrice: Double,
    val ceilingPrice: Double,
    val instanceType: InstanceType,
    val priority: Int
) {
    val isDirectDemand: Boolean
        get() = instanceType == InstanceType.EXCHANGE
}
