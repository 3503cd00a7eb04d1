/*
 * Drives fingerprint sign-in through the whole app on a Robolectric device: the offer made after a
 * first sign-in, the confirm and staff attestation alerts, the scan dialog on later starts and the
 * More menu switch. Each test signs in through the inherited AppTest helpers against the local
 * API, then works the FingerprintManager shadow to report hardware, enroll fingers, succeed, fail
 * or raise errors. Screens are built by hand from the intents the app starts. Results are read
 * from the next started activity, the dialogs Robolectric recorded,
 * AppSettings.shouldLogInWithFingerprint and the API's request and action logs.
 */
package com.bradenex.informus

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.EnableFingerprintActivity
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.SplashScreenActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.activities.TermsConditionsActivity
import com.bradenex.informus.host.InformUsApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers

class FingerprintTest : AppTest() {

    /**
     * A getter, so each use extracts the shadow of the application's FingerprintManager afresh;
     * every sensor change a test makes goes through it.
     */
    private val sensor get() = Shadow.extract<ShadowFingerprintManager>(app().getSystemService(FingerprintManager::class.java))

    @Before
    fun deviceWithAFinger() {
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
    }

    /** First sign-in on a device with a sensor: the screen that offers fingerprint sign-in. */
    private fun enableScreen(user: String, password: String): EnableFingerprintActivity {
        // Signs in with remember-me on, signIn's default; with the sensor set up, the app must
        // offer the fingerprint screen rather than a home screen.
        val next = startApp().signIn(user, password)
        assertEquals(EnableFingerprintActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(EnableFingerprintActivity::class.java, next).setup().get()
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    private fun MaterialDialog.tap(action: DialogAction) = getActionButton(action).performClick()

    /**
     * Runs queued main-thread work, then takes and removes the next activity this screen started;
     * null means none. Because the entry is consumed, a later call sees only newer starts.
     */
    private fun Activity.next(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    /**
     * For starts that follow background work: polls with peek, which leaves the entry in place,
     * until a start appears, then consumes it through next().
     */
    private fun Activity.awaitNext(): String {
        idleUntil("the next screen") { shadowOf(this).peekNextStartedActivity() != null }
        return next()!!
    }

    /** dr.adams turns fingerprint sign-in on at the first sign-in; returns the home screen's intent. */
    private fun turnFingerprintOn(): Intent {
        val enable = enableScreen("dr.adams", "Physician#2018")
        enable.tap(R.id.activity_fingerprint_enableButton)
        alert().tap(DialogAction.POSITIVE)
        // Read straight after the tap with no idle, so the home screen has to be started within
        // the click itself; the intent is consumed here.
        return shadowOf(enable).nextStartedActivity
    }

    /**
     * The scan dialog is told apart from plain alerts by its custom view; last picks the newest,
     * so after a re-scan the new dialog is read. Throws if none was ever shown.
     */
    private fun scanDialog() = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last { it.customView != null }

    private fun scanStatus() = scanDialog().customView!!.findViewById<TextView>(R.id.dialog_fingerprint_status)!!.text.toString()

    /**
     * Reads the shadow's static pendingCallback by reflection: the callback of the authentication
     * in progress, which the cancel and pause checks expect to be null once the app stops the
     * scan.
     */
    private fun pendingScan(): FingerprintManager.AuthenticationCallback? =
            ReflectionHelpers.getStaticField(ShadowFingerprintManager::class.java, "pendingCallback")

    @Test
    fun enablingFingerprintAsksThenTurnsItOnAndGoesHome() {
        val enable = enableScreen("dr.adams", "Physician#2018")
        assertEquals(View.VISIBLE, enable.findViewById<View>(R.id.activity_fingerprint_enableButton)!!.visibility)
        enable.tap(R.id.activity_fingerprint_enableButton)
        val confirm = alert()
        // The confirm alert shows the enable prompt, and the setting stays off while the alert
        // waits for an answer.
        assertEquals(enable.getString(R.string.enable_fingerprint_switch_msg), confirm.contentView!!.text.toString())
        assertFalse(AppSettings.shouldLogInWithFingerprint)

        // Only the positive answer stores the setting; for the physician account it then opens
        // PhysicianActivity.
        confirm.tap(DialogAction.POSITIVE)
        assertTrue(AppSettings.shouldLogInWithFingerprint)
        assertEquals(PhysicianActivity::class.java.name, enable.next())
    }

    @Test
    fun withoutAnEnrolledFingerOnlyContinueIsOffered() {
        // Set before signing in so the enable screen finds no enrolled finger when it first lays
        // out.
        sensor.setDefaultFingerprints(0)
        val enable = enableScreen("dr.adams", "Physician#2018")
        assertEquals(View.GONE, enable.findViewById<View>(R.id.activity_fingerprint_enableButton)!!.visibility)
        assertEquals(enable.getString(R.string.informus_enable_fingerprint_not_enrolled),
                enable.findViewById<TextView>(R.id.activity_fingerprint_description)!!.text.toString())
    }

    @Test
    fun cancelChangesNothingAndContinueTurnsItOff() {
        // An account whose next screen is TermsConditionsActivity rather than a home screen.
        val enable = enableScreen("e.baker", "Enterprise#2018")
        enable.tap(R.id.activity_fingerprint_enableButton)
        // Negative only closes the alert: the setting stays off and no activity is started.
        alert().tap(DialogAction.NEGATIVE)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(AppSettings.shouldLogInWithFingerprint)
        assertNull(enable.next())

        // The same screen still takes taps after a cancel; positive turns the setting on and opens
        // the terms.
        enable.tap(R.id.activity_fingerprint_enableButton)
        alert().tap(DialogAction.POSITIVE)
        assertEquals(TermsConditionsActivity::class.java.name, enable.next())
        // Continue turns the setting back off even after it was enabled, and opens the terms again
        // from the same screen.
        enable.tap(R.id.activity_fingerprint_continueButton)
        assertFalse(AppSettings.shouldLogInWithFingerprint)
        assertEquals(TermsConditionsActivity::class.java.name, enable.next())
    }

    @Test
    fun staffEnableGoesThroughTheAttestation() {
        val enable = enableScreen("s.garcia", "Staff#2019")
        enable.tap(R.id.activity_fingerprint_enableButton)
        alert().tap(DialogAction.POSITIVE)
        // For a staff account, confirming fingerprint is followed by a second alert, the
        // on-the-clock attestation.
        val attestation = alert()
        assertEquals(enable.getString(R.string.txt_on_the_clock), attestation.titleView.text.toString())
        attestation.tap(DialogAction.POSITIVE)
        // Accepting posts the attestation in the background and only then opens StaffActivity,
        // hence awaitNext rather than next.
        assertEquals(StaffActivity::class.java.name, enable.awaitNext())
        assertEquals(listOf("SAA"), api.actions().map { it.actionCode })
        assertTrue(AppSettings.shouldLogInWithFingerprint)
    }

    @Test
    fun staffAttestationCancelClosesTheScreenAndContinueOpensTheTerms() {
        // Keeps the intent from signIn so a second EnableFingerprintActivity can be built from it
        // after the first one closes.
        val next = startApp().signIn("s.davis", "Staff#2018")
        val first = Robolectric.buildActivity(EnableFingerprintActivity::class.java, next).setup().get()
        first.tap(R.id.activity_fingerprint_continueButton)
        // Continue for a staff account goes through the attestation too; refusing it finishes the
        // screen, starts nothing and sends no action.
        alert().tap(DialogAction.NEGATIVE)
        assertTrue(first.isFinishing)
        assertNull(first.next())
        assertTrue(api.actions().isEmpty())

        val again = Robolectric.buildActivity(EnableFingerprintActivity::class.java, next).setup().get()
        // A fresh screen from the same intent: accepting sends exactly one SAA action, then opens
        // the terms for this account.
        again.tap(R.id.activity_fingerprint_continueButton)
        alert().tap(DialogAction.POSITIVE)
        assertEquals(TermsConditionsActivity::class.java.name, again.awaitNext())
        assertEquals(listOf("SAA"), api.actions().map { it.actionCode })
    }

    @Test
    fun aFailedStaffAttestationShowsItsAlertAndStays() {
        val enable = enableScreen("s.garcia", "Staff#2019")
        // With the API stopped, the attestation request cannot succeed, so Continue ends in the
        // attestation-failed alert and no screen starts.
        api.stop()
        enable.tap(R.id.activity_fingerprint_continueButton)
        assertEquals(enable.getString(R.string.informus_attestation_failed_message), alert().contentView!!.text.toString())
        assertNull(enable.next())
    }

    @Test
    fun anUnknownRoleGetsTheInvalidUserAlert() {
        // An account the app routes to no screen: Continue shows the invalid-user alert and starts
        // nothing.
        val enable = enableScreen("a.evans", "Auditor#2018")
        enable.tap(R.id.activity_fingerprint_continueButton)
        assertEquals(enable.getString(R.string.invalid_user), alert().contentView!!.text.toString())
        assertNull(enable.next())
    }

    @Test
    fun aRecognisedFingerSignsInWithTheStoredCredentials() {
        // Enables fingerprint for the physician account, which keeps the credentials it signed in
        // with, then starts the app again from the launcher.
        turnFingerprintOn()
        val signIn = startApp()
        assertEquals(View.VISIBLE, signIn.findViewById<View>(R.id.activity_login_fingerprint_button)!!.visibility)
        // With the setting on and a sensor present, the sign-in screen opens the scan dialog by
        // itself, naming the stored user.
        assertTrue(scanDialog().isShowing)
        assertTrue(scanDialog().customView!!.findViewById<TextView>(R.id.dialog_fingerprint_description)!!.text.contains("dr.adams"))

        // A recognised finger signs in with the stored credentials in the background and closes
        // the dialog.
        sensor.authenticationSucceeds()
        assertEquals(PhysicianActivity::class.java.name, signIn.awaitNext())
        assertFalse(scanDialog().isShowing)
        // Two logins in all: one from the first sign-in inside turnFingerprintOn and one from the
        // fingerprint sign-in.
        assertEquals(2, api.requestCount(InformUsApiStandIn.LOGIN))
        assertEquals("Physician#2018", signIn.viewModel.password.get())
    }

    @Test
    fun theFingerprintButtonNeedsASensor() {
        turnFingerprintOn()
        // Turned off after enabling, so only the missing sensor can hide the fingerprint button.
        sensor.setIsHardwareDetected(false)
        val signIn = startApp()
        assertEquals(View.GONE, signIn.findViewById<View>(R.id.activity_login_fingerprint_button)!!.visibility)
    }

    @Test
    fun anUnrecognisedFingerKeepsScanningAndSensorErrorsShowTheirAlerts() {
        turnFingerprintOn()
        val signIn = startApp()
        // A failed match only updates the status line; the dialog stays open and the same
        // authentication keeps listening.
        sensor.authenticationFails()
        assertEquals(signIn.getString(R.string.informus_fingerprint_dialog_not_recognized), scanStatus())
        assertTrue(scanDialog().isShowing)
        assertTrue(pendingScan() != null)

        // FingerprintManager's error codes: lock-out, time-out, hardware unavailable, vendor.
        val errors = listOf(7 to R.string.informus_fingerprint_dialog_lockout_title,
                3 to R.string.informus_fingerprint_dialog_timeout_error_title,
                1 to R.string.informus_fingerprint_dialog_unavailable_title,
                8 to R.string.informus_fingerprint_dialog_unexpected_error_title)
        // Each error closes the scan dialog and shows an alert with that error's title; after
        // dismissing it, the fingerprint button starts a new scan showing the scanning status.
        for ((code, title) in errors) {
            // Calls the app's own callback directly, as the framework would when reporting the
            // error.
            pendingScan()!!.onAuthenticationError(code, "sensor error $code")
            assertFalse("dialog after $code", scanDialog().isShowing)
            assertEquals(signIn.getString(title), alert().titleView.text.toString())
            alert().dismiss()
            signIn.tap(R.id.activity_login_fingerprint_button)
            assertEquals(signIn.getString(R.string.informus_fingerprint_dialog_scanning), scanStatus())
        }

        // With no enrolled finger left, tapping the button shows the not-enrolled alert instead of
        // a scan.
        sensor.setDefaultFingerprints(0)
        signIn.tap(R.id.activity_login_fingerprint_button)
        assertFalse(scanDialog().isShowing)
        assertEquals(signIn.getString(R.string.informus_enable_fingerprint_not_enrolled_title), alert().titleView.text.toString())
        // Only the sign-in inside turnFingerprintOn reached login; no failure or error signed
        // anyone in.
        assertEquals(1, api.requestCount(InformUsApiStandIn.LOGIN))
    }

    @Test
    fun cancelAndPausingStopTheScan() {
        turnFingerprintOn()
        // Builds the launcher and sign-in screens by hand, like startApp, but keeps the sign-in
        // controller so the test can pause it.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(splash).nextStartedActivity).setup()

        // The cancel button closes the dialog, cancels the pending authentication and moves focus
        // to the password field.
        scanDialog().customView!!.findViewById<View>(R.id.dialog_fingerprint_cancel_button)!!.performClick()
        assertFalse(scanDialog().isShowing)
        assertNull(pendingScan())
        assertTrue(screen.get().findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!.isFocused)

        // A new scan from the button; pausing the screen then closes the dialog and cancels that
        // scan too.
        screen.get().tap(R.id.activity_login_fingerprint_button)
        assertTrue(pendingScan() != null)
        screen.pause()
        assertFalse(scanDialog().isShowing)
        assertNull(pendingScan())
    }

    /**
     * Builds the physician home from its intent and selects More on the bottom bar; idling lets
     * the fragment transaction run before the list is read.
     */
    private fun moreMenu(home: Intent): ListView {
        assertEquals(PhysicianActivity::class.java.name, home.component!!.className)
        val physician = Robolectric.buildActivity(PhysicianActivity::class.java, home).setup().get()
        physician.findViewById<BottomNavigationView>(R.id.activity_physician_bottom_navigation)!!.selectedItemId =
                com.bradenex.informus.R.id.menu_physician_more
        shadowOf(Looper.getMainLooper()).idle()
        return physician.findViewById<ListView>(R.id.moremenu_list)!!
    }

    @Test
    fun theMoreMenuSwitchAsksBeforeTurningFingerprintOn() {
        val list = moreMenu(turnFingerprintOn())
        // Three rows with a sensor; row 1 is the fingerprint row, its switch shown and on because
        // fingerprint was just enabled.
        assertEquals(3, list.childCount)
        val row = list.getChildAt(1)
        assertEquals(app().getString(R.string.enable_fingerprint), row.findViewById<TextView>(R.id.item_moremenu_name)!!.text.toString())
        val switch = row.findViewById<Switch>(R.id.item_moremenu_switch)!!
        assertEquals(View.VISIBLE, switch.visibility)
        assertTrue(switch.isChecked)

        // Switching off takes effect at once with no alert; switching on asks first, and the
        // negative answer leaves both switch and setting off.
        switch.performClick()
        assertFalse(AppSettings.shouldLogInWithFingerprint)
        switch.performClick()
        alert().tap(DialogAction.NEGATIVE)
        assertFalse(switch.isChecked)
        assertFalse(AppSettings.shouldLogInWithFingerprint)
    }

    @Test
    fun withoutASensorTheMoreMenuHasNoFingerprintRow() {
        sensor.setIsHardwareDetected(false)
        val list = moreMenu(startApp().signIn("dr.adams", "Physician#2018"))
        // Without a sensor the list has two rows, the fingerprint row left out.
        assertEquals(2, list.childCount)
    }
}
