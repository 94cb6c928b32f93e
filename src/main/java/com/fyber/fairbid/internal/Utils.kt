/*
 * currentTimeMillis reads the system clock anew on every access.
 */
package com.fyber.fairbid.internal

object Utils {
    /** The clock that time stamps are read from. */
    class ClockHelper {
        val currentTimeMillis: Long
            get() = System.currentTimeMillis()
    }
}
