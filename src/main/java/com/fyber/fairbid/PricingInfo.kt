/*
 * Default fixes the price at zero, so a fill with no auction behind it reports 0.0.
 */
package com.fyber.fairbid

/** A fill's price, stamped with the time it was set. */
open class PricingInfo(private val pricingValue: Double, val timeMillis: Long) {
    fun pricingValue() = pricingValue

    /** The price of a fill that no auction priced. */
    class Default(timeMillis: Long) : PricingInfo(0.0, timeMillis)
}
