/*
 * FetchFailure carries one of these; an unready exchange fill reports NO_FILL.
 */
package com.fyber.fairbid.ads

/** Why a request for an ad has no fill. */
enum class RequestFailure {
    NOT_YET_REQUESTED,
    NO_FILL
}
