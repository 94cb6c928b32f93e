/*
 * Every FallbackTrigger carries one of these; UNAVAILABLE is the only value.
 */
package com.fyber.fairbid

enum class FallbackReason {
    UNAVAILABLE
}
