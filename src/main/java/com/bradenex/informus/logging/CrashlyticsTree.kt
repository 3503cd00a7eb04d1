package com.bradenex.informus.logging

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

/**
 * Only ERROR-priority calls reach Crashlytics; every lower priority, including WARN, is dropped
 * here.
 */
class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        //get the debug level priority
        if (priority == Log.ERROR) {
            //log it to crashlytics
            Crashlytics.log(message)

            //if the throwable is not null
            if (t != null) {
                //log it to crashlytics
                Crashlytics.logException(t)
            }
        }

    }

}
