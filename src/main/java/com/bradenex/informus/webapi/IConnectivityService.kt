/*
 * Contract for a check run before requests that reports failure by throwing.
 */
package com.bradenex.informus.webapi

import android.content.Context

interface IConnectivityService {
    fun verifyConnectivity(applicationContext: Context?, reachabilityInfo: ReachabilityInfo)
}
