/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.fyber.fairbid.internal

import android.util.Log

object Logger {
    private const val TAG = "Mediation"

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
