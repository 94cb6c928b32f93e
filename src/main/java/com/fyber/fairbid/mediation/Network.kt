/*
 * canonicalName is the string that NetworkModel names carry for this network.
 */
package com.fyber.fairbid.mediation

/** The networks that the mediation knows by name; the marketplace is the exchange's own demand. */
enum class Network(val canonicalName: String) {
    FYBERMARKETPLACE("marketplace")
}
