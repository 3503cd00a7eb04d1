// Stand-in for Reprint's AuthenticationListener (com.github.ajalt.reprint.core), written for this
// project, with only the members the app calls.
package com.github.ajalt.reprint.core

interface AuthenticationListener {
    fun onSuccess(moduleTag: Int)

    /**
     * A fatal failure ends the scan; after a non-fatal one the sensor keeps listening.
     */
    fun onFailure(failureReason: AuthenticationFailureReason?,
                  fatal: Boolean,
                  errorMessage: CharSequence?,
                  moduleTag: Int,
                  errorCode: Int)
}
