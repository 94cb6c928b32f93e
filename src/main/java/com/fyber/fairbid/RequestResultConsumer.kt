/*
 * As a fun interface, it lets Kotlin callers pass a lambda.
 */
package com.fyber.fairbid

/** Takes the answer to a placement's request: its result, or null when nothing filled it. */
fun interface RequestResultConsumer {
    fun accept(result: PlacementRequestResult?)
}
