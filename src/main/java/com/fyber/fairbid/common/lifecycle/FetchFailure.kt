/*
 * Pairs a RequestFailure kind with a message for one failed fetch.
 */
package com.fyber.fairbid.common.lifecycle

import com.fyber.fairbid.ads.RequestFailure

class FetchFailure(val errorType: RequestFailure, val message: String)
