// Stand-in for Reprint (com.github.ajalt.reprint.core.Reprint), written for this project, with only
// the members the app calls. It hands on to the platform's FingerprintManager.
@file:Suppress("DEPRECATION")

package com.github.ajalt.reprint.core

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper

object Reprint {

    /** The tag passed to every listener call; there is only the one (platform) module. */
    const val MODULE_TAG = 1

    /** Error code used for failures that the platform reports without one. */
    const val NO_ERROR_CODE = 0

    // FingerprintManager.FINGERPRINT_ERROR_* values; android-all declares them on a hidden
    // interface, where Kotlin does not see them through FingerprintManager.
    private const val FINGERPRINT_ERROR_HW_UNAVAILABLE = 1
    private const val FINGERPRINT_ERROR_TIMEOUT = 3
    private const val FINGERPRINT_ERROR_CANCELED = 5
    private const val FINGERPRINT_ERROR_LOCKOUT = 7
    private const val FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9
    private const val FINGERPRINT_ERROR_NO_FINGERPRINTS = 11
    private const val FINGERPRINT_ERROR_HW_NOT_PRESENT = 12

    private var context: Context? = null

    // The signal of the running scan, or null when no scan is running.
    private var cancellationSignal: CancellationSignal? = null

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun isHardwarePresent(): Boolean = fingerprintManager()?.let { isHardwareDetected(it) } ?: false

    @JvmStatic
    fun hasFingerprintRegistered(): Boolean = fingerprintManager()?.let { hasEnrolledFingerprints(it) } ?: false

    /**
     * Starts a scan; any scan still running is cancelled first without telling its listener.
     * Missing hardware or no enrolled finger is reported at once as a fatal failure.
     */
    @JvmStatic
    fun authenticate(listener: AuthenticationListener) {
        cancelAuthentication()

        val manager = fingerprintManager()
        if (manager == null || !isHardwareDetected(manager)) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                    "Fingerprint hardware is not available.", MODULE_TAG,
                    FINGERPRINT_ERROR_HW_NOT_PRESENT)
            return
        }
        if (!hasEnrolledFingerprints(manager)) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true,
                    "No fingerprints are registered.", MODULE_TAG,
                    FINGERPRINT_ERROR_NO_FINGERPRINTS)
            return
        }

        val signal = CancellationSignal()
        cancellationSignal = signal
        manager.authenticate(null, signal, 0, Callback(signal, listener), Handler(Looper.getMainLooper()))
    }

    @JvmStatic
    fun cancelAuthentication() {
        val signal = cancellationSignal
        cancellationSignal = null
        signal?.cancel()
    }

    private fun fingerprintManager(): FingerprintManager? =
            context?.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager

    // A device may refuse the calls when the fingerprint permission is missing.
    private fun isHardwareDetected(manager: FingerprintManager): Boolean =
            try { manager.isHardwareDetected } catch (e: SecurityException) { false }

    private fun hasEnrolledFingerprints(manager: FingerprintManager): Boolean =
            try { manager.hasEnrolledFingerprints() } catch (e: SecurityException) { false }

    private fun finish(signal: CancellationSignal) {
        if (cancellationSignal === signal) {
            cancellationSignal = null
        }
    }

    /**
     * Maps the platform callbacks of one scan onto the listener.
     */
    private class Callback(
            private val signal: CancellationSignal,
            private val listener: AuthenticationListener
    ) : FingerprintManager.AuthenticationCallback() {

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            finish(signal)
            listener.onSuccess(MODULE_TAG)
        }

        override fun onAuthenticationFailed() {
            listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false,
                    "Fingerprint not recognized.", MODULE_TAG, NO_ERROR_CODE)
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
            listener.onFailure(AuthenticationFailureReason.SENSOR_FAILED, false, helpString, MODULE_TAG, helpCode)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            finish(signal)
            // A cancel that we asked for is not reported.
            if (errorCode == FINGERPRINT_ERROR_CANCELED && signal.isCanceled) {
                return
            }
            val reason = when (errorCode) {
                FINGERPRINT_ERROR_LOCKOUT,
                FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> AuthenticationFailureReason.LOCKED_OUT
                FINGERPRINT_ERROR_TIMEOUT -> AuthenticationFailureReason.TIMEOUT
                FINGERPRINT_ERROR_HW_UNAVAILABLE -> AuthenticationFailureReason.HARDWARE_UNAVAILABLE
                FINGERPRINT_ERROR_NO_FINGERPRINTS -> AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED
                else -> AuthenticationFailureReason.UNKNOWN
            }
            listener.onFailure(reason, true, errString, MODULE_TAG, errorCode)
        }
    }
}
