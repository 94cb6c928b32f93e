/*
 * NetworkModel.isDirectDemand is true exactly for EXCHANGE instances.
 */
package com.fyber.fairbid

/** Whether a network instance is mediated through a network's adapter or is the exchange's. */
enum class InstanceType {
    NETWORK,
    EXCHANGE
}
