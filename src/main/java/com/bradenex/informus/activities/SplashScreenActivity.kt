/*
 * Splash screen that immediately opens the sign-in activity and closes itself, then records a
 * checkpoint in Timber and Crashlytics. The work runs as a coroutine on the UI dispatcher, and any
 * exception is caught and logged as an error checkpoint instead of crashing the app.
 */
package com.bradenex.informus.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.crashlytics.android.Crashlytics

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async

import timber.log.Timber

class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        doStartupRoutine()
    }

    /**
     * Runs on the main thread through the UI context, and onCreate never awaits the returned
     * Deferred, so failures surface only through the catch block below.
     */
    private fun doStartupRoutine(): Deferred<Unit> = async(UI) {
        try {
            // Navigation comes first, so the "launched" checkpoint is recorded only if starting
            // the sign-in activity did not throw; finish() does not stop the rest of this block
            // from running.
            showWelcomeOrSignInScreen()

            Timber.i("--Checkpoint:Splash Screen launched")
            Crashlytics.log("--Checkpoint:Splash Screen launched")
            Crashlytics.setString("last_checkpoint", "Splash Screen launched")
        }
        catch (e: Exception) {
            if (Timber.treeCount() > 0) {
                Timber.e("doStartupRoutine Exception ${e.localizedMessage}")
            }

            Timber.i("--Checkpoint:Splash Screen error")
            Crashlytics.log("--Checkpoint:Splash Screen error")
            Crashlytics.setString("last_checkpoint", "Splash Screen error")
        }
    }

    // Show the sign-in screen and close the splash screen
    private fun showWelcomeOrSignInScreen() {
        val signInIntent = Intent(this, SignInActivity::class.java)
        signInIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(signInIntent)
        finish()
    }
}
