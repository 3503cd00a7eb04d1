/*
 * Checks network access in two stages: first whether the device has a connected active network,
 * then whether a socket connection to the API host opens within a timeout. verifyConnectivity runs
 * the stages in that order and turns each failure into its own exception, so no socket is tried
 * while the device is offline.
 */
package com.bradenex.informus.webapi

import android.content.Context
import android.net.ConnectivityManager

import com.bradenex.informus.exceptions.InformUsHostNotReachableException
import com.bradenex.informus.exceptions.InformUsNoConnectionException

import java.io.IOException

class ConnectivityService : IConnectivityService {

    fun isConnected(applicationContext: Context?): Boolean {
        // A null context or a missing service both give false rather than an exception.
        val manager = applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork = manager?.activeNetworkInfo
        return activeNetwork?.isConnected ?: false
    }

    fun isRemoteReachable(reachabilityInfo: ReachabilityInfo): Boolean {

        if (reachabilityInfo.host.isNullOrBlank()) {
            throw IllegalArgumentException("Host can't be null or empty.")
        }

        return try {
            // use closes the socket whether connect succeeds or throws. A timeout arrives as
            // SocketTimeoutException, which is an IOException, so it also yields false.
            reachabilityInfo.socket.use {
                it.connect(reachabilityInfo.socketAddress, reachabilityInfo.timeoutInMilliseconds)
                true
            }
        } catch (e: IOException) {
            false
        }
    }

    override fun verifyConnectivity(applicationContext: Context?, reachabilityInfo: ReachabilityInfo) {
        if (!isConnected(applicationContext)) {
            throw InformUsNoConnectionException("No Connectivity.")
        }

        if (!isRemoteReachable(reachabilityInfo)) {
            throw InformUsHostNotReachableException("Web API is not reachable.")
        }
    }
}
