/*
 * Resolves strings and the current activity through MainApplication's static currentActivity
 * reference.
 */
package com.bradenex.informus.app

import android.app.Activity

import com.bradenex.informus.MainApplication

/**
 * An implementation of the InformUs App Resources
 */
class InformUsResources : IInformUsResources {

    override fun getCurrentActivity() : Activity? {
        return MainApplication.currentActivity
    }

    override fun getString(resourceId: Int): String {
        // Yields an empty string when no activity is current.
        return MainApplication.currentActivity?.getString(resourceId) ?: ""
    }
}
