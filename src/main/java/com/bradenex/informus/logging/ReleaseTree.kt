/*
 * A Timber tree whose isLoggable accepts only warning-level and higher priorities, rejecting
 * VERBOSE, DEBUG and INFO.
 */
package com.bradenex.informus.logging

import android.util.Log
import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean {
            return !isNotReleaseWorthy(priority)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (isLoggable(tag, priority)) return
    }

    /**
     * True for those three low priorities, so WARN, ERROR and ASSERT pass.
     */
    private fun isNotReleaseWorthy(priority: Int): Boolean {
        return priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO
    }
}
