/*
 * The class is sealed, so a `when` over Waterfall and Exchange covers every case; the subclass
 * names the source and `reason` names the cause.
 */
package com.fyber.fairbid

/** What made a fallback happen, and where its fill came from. */
sealed class FallbackTrigger(val reason: FallbackReason) {
    sealed class Unavailability(reason: FallbackReason) : FallbackTrigger(reason) {
        class Waterfall(reason: FallbackReason) : Unavailability(reason)

        class Exchange(reason: FallbackReason) : Unavailability(reason)
    }
}
