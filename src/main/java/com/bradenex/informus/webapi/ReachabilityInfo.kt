/*
 * Keeps a reachability target: it strips a URL-like host string down to a bare host name for the
 * socket address, and holds an unconnected Socket.
 */
package com.bradenex.informus.webapi

import java.net.InetSocketAddress
import java.net.Socket

class ReachabilityInfo(val host: String, private val port: Int, val timeoutInMilliseconds: Int) {
    val socket = Socket()

    /**
     * This is resolved once at construction. An unresolvable name gives an unresolved address
     * instead of an exception.
     */
    val socketAddress = InetSocketAddress(getStrippedHost(), port)

    // Removes the scheme prefix and any path, leaving the bare host name.
    private fun getStrippedHost() : String {
        return this.host
            .replace("http://", "")
            .replace("https://www.", "")
            .replace("https://", "")
            .extractBaseAddressFromHost()
    }

    private fun String.extractBaseAddressFromHost() : String {
        val forwardSlashIndexOfAny = this.indexOf('/')

        var result = this
        if (forwardSlashIndexOfAny > -1) {
            result = this.substring(0, forwardSlashIndexOfAny)
        }

        return result.trim()
    }
}
