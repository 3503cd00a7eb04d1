// Stand-in for Reprint's AuthenticationFailureReason (com.github.ajalt.reprint.core), written for
// this project, with only the members the app calls.
package com.github.ajalt.reprint.core

enum class AuthenticationFailureReason {
    NO_HARDWARE,
    HARDWARE_UNAVAILABLE,
    NO_FINGERPRINTS_REGISTERED,
    SENSOR_FAILED,
    LOCKED_OUT,
    TIMEOUT,
    AUTHENTICATION_FAILED,
    UNKNOWN
}
