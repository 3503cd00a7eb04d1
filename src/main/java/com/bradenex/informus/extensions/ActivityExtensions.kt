package com.bradenex.informus.extensions

import android.app.Activity
import android.view.WindowManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.google.android.gms.analytics.HitBuilders

/**
 * If the [Activity] is `null`, destroyed or finishing, then the Activity is 'dead'.
 */
fun Activity?.isDead() = this == null || this.isDestroyed || this.isFinishing

/**
 * If the [Activity] is opposite of [isDead].
 */
fun Activity?.isValid() = !this.isDead()

/**
 * Shows dialog with only the positive text
 */
fun Activity.showAlertDialog(
        title: String,
        message: String,
        okayButtonText: String = getString(R.string.informus_default_okay_button_text)
) {
    // Not cancelable, so the user must press the positive button to dismiss it.
    MaterialDialog.Builder(this).title(title).content(message).positiveText(okayButtonText).cancelable(false).show()
}

/**
 * Shows dialog with only the positive text
 */
fun Activity.showAlertDialogWithoutTitle(
        message: String,
        okayButtonText: String
) {
    // Not cancelable, so the user must press the positive button to dismiss it.
    MaterialDialog.Builder(this).content(message).positiveText(okayButtonText).cancelable(false).show()
}

/**
 * enable/disable Screenshot
 */
fun Activity.enableScreenshots(enabled: Boolean) {
    // FLAG_SECURE blocks screenshots and screen recording, so enabling screenshots means clearing
    // it.
    if (enabled) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    } else window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
}

/**
 * Send a Google Analytics ScreenViewEvent to the global GA tracker
 */
fun Activity.sendGAScreenViewEvent(screenName: String) {
    // The cast throws if the application object is not a MainApplication.
    val defaultTracker = (application as MainApplication).getDefaultTracker()
    // The screen name stays set on the shared tracker, so later hits from any screen carry it
    // until it is set again.
    defaultTracker.setScreenName(screenName)
    defaultTracker.send(HitBuilders.ScreenViewBuilder().build())
}

/**
 * Send a Google Analytics event to the global GA tracker
 */
fun Activity.sendGAEvent(
        categoryName: String,
        actionName: String,
        labelName: String,
        value: Long
) {
    (application as MainApplication).getDefaultTracker().send(
            HitBuilders.EventBuilder()
                    .setCategory(categoryName)
                    .setAction(actionName)
                    .setLabel(labelName)
                    .setValue(value)
                    .build()
    )
}
