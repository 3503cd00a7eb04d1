package com.bradenex.informus.app

import android.app.Activity

/**
 * An abstraction wrapper for the Android App Resources
 */
interface IInformUsResources {
    /**
     * Returns null when no activity is current, so callers must handle that case.
     */
    fun getCurrentActivity(): Activity?
    fun getString(resourceId: Int): String
}
