/*
 * Handles the broadcast with action "com.bradenex.informus.logout" and ignores every other action.
 * It first logs out the current user: it records an analytics event labelled with that user's
 * name, then logs the user out through the user manager taken from the application component, then
 * cancels the idle timer. Afterwards it shows SignInActivity in a fresh task, but only when the
 * app was not in the background and SignInActivity is not already the current activity.
 */
package com.bradenex.informus.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.models.authentication.IUserManager
import com.bradenex.informus.models.authentication.InformUsUser
import com.bradenex.informus.models.authentication.UserManager
import com.bradenex.informus.timeout.InformUsIdleTimer
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class LogoutBroadcastReceiver : BroadcastReceiver() {
    /**
     * This starting instance is replaced by the component's user manager in logoutCurrentUser
     * before any use.
     */
    private var userManager: IUserManager = UserManager(InformUsUser())

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.bradenex.informus.logout" -> {
                logoutCurrentUser(context)

                val app = context.applicationContext as MainApplication
                // When the app was in the background the user is still logged out, but no screen
                // is started.
                if(!app.wasAppInBackground) {
                    if (MainApplication.currentActivity !is SignInActivity) { // don't open SignInActivity again if it is already showing
                        // newTask is needed because a receiver context is not an activity.
                        // clearTask drops the existing back stack, so pressing back cannot return
                        // to signed-in screens.
                        context.startActivity(context.intentFor<SignInActivity>().newTask().clearTask())
                    }
                }
            }
            else -> {}
        }
    }

    private fun logoutCurrentUser(context: Context) {
        val application = context.applicationContext as MainApplication
        application.informUsComponent.inject(this)
        // This must come before the tracker call, which reads currentUser.userName from this same
        // instance.
        userManager = application.informUsComponent.userManager

        val tracker : Tracker = application.getDefaultTracker()
        tracker.send(HitBuilders.EventBuilder()
                .setCategory(context.resources.getString(R.string.ga_event_Logout))
                .setAction(context.resources.getString(R.string.ga_event_Logout))
                .setLabel(userManager.currentUser.userName)
                .setValue(4L)
                .build())

        // This runs after the event is sent, so the label still carries the name of the user being
        // logged out.
        userManager.logoutCurrentUser()
        InformUsIdleTimer.cancelTimer()
    }
}
