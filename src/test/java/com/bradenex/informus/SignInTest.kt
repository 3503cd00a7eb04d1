/*
 * Drives sign-in against the test API that AppTest provides: a physician reaching home, rotation,
 * unreadable error replies, keyboard actions, remember-me, the redirect to the terms, the staff
 * attestation dialog and its two answers, and failed sign-ins. Most tests type credentials,
 * trigger sign-in, then wait with idleUntil for the next screen, a dialog or a recorded request.
 * Two tests change the informus.api.url and informus.api.port system properties, to send the
 * client to a local HttpServer or to a port nothing listens on. Dialog texts are read through
 * alert() and compared with the app's string resources.
 */
package com.bradenex.informus

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.activities.TermsConditionsActivity
import com.bradenex.informus.host.InformUsApiStandIn
import com.bradenex.informus.di.InformUsModule
import com.bradenex.informus.exceptions.InformUsDeserializationException
import com.bradenex.informus.views.ProgressIndicatorDialog
import com.bradenex.informus.webapi.ConnectivityService
import com.bradenex.informus.webapi.InformUsHealthAuthService
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SignInTest : AppTest() {

    @Test
    fun physicianSignsInAndReachesTheHomeScreen() {
        // signIn returns the intent of the screen that sign-in started.
        val next = startApp().signIn("dr.adams", "Physician#2018")

        assertEquals(PhysicianActivity::class.java.name, next.component!!.className)
        assertEquals("dr.adams", SecureStorage.signedInUserName)
        assertEquals("Physician#2018", SecureStorage.signedInUserPassword)
        assertTrue(currentUser().isUserLoggedIn)
        assertEquals("PHYSICIAN", currentUser().role)
        assertTrue(currentUser().authenticationToken!!.isNotEmpty())
        // getShownDialogs lists every dialog shown so far, so at least one progress indicator must
        // have appeared and none may still be showing once home is reached.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressIndicatorDialog>()
        assertTrue(progress.isNotEmpty() && progress.none { it.isShowing })
    }

    @Test
    fun aSignInScreenRecreatedOnRotationShowsOneProgressIndicator() {
        val controller = Robolectric.buildActivity(SignInActivity::class.java).setup()
        controller.recreate() // the view model, and its busy flag, outlive the first screen
        controller.get().signIn("dr.adams", "Physician#2018")
        // Exactly one progress indicator is shown across the first screen and its recreation.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<ProgressIndicatorDialog>().size)
    }

    @Test
    fun anErrorStatusWithAnEmptyOrNonJsonBodyIsAnUnreadableReply() {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        var body = ""
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(500, if (body.isEmpty()) -1 else body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            // Both properties point the client at the local server and are set before
            // InformUsModule builds the API.
            System.setProperty("informus.api.url", "http://127.0.0.1:${server.address.port}/")
            System.setProperty("informus.api.port", server.address.port.toString())
            val auth = InformUsHealthAuthService(InformUsModule().provideMyBswHealthApi(), ConnectivityService())
            // An empty body and a plain-text body must each raise
            // InformUsDeserializationException; fail() is reached only if authenticateUser returns
            // normally.
            for (reply in listOf("", "Internal Server Error")) {
                body = reply
                try {
                    auth.authenticateUser("dr.adams", "Physician#2018", app())
                    fail("no error for \"$reply\"")
                } catch (expected: InformUsDeserializationException) {
                }
            }
        } finally {
            // stop(0) closes the server at once, in finally so a failed check still frees the
            // port.
            server.stop(0)
        }
    }

    @Test
    fun keyboardGoSignsInButOtherActionsDoNot() {
        val signIn = startApp()
        signIn.type("f.clark", "Facility#2018")
        val password = signIn.findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!
        // IME_ACTION_NEXT must send no login request; idleUntil with a condition that is already
        // true just lets the main looper run.
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        idleUntil("the main looper") { true }
        assertEquals(0, api.requestCount(InformUsApiStandIn.LOGIN))

        // IME_ACTION_GO does sign in, and this account lands on the physician screen.
        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idleUntil("the physician screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        assertEquals(PhysicianActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun rememberMeKeepsOrClearsTheUserName() {
        // With remember-me on, the next sign-in screen's view model starts with the user name.
        startApp().signIn("dr.adams", "Physician#2018", rememberMe = true)
        assertEquals("dr.adams", startApp().viewModel.userName.get())

        // With it off, the next screen's field is empty and the saved setting is cleared.
        startApp().signIn("dr.adams", "Physician#2018", rememberMe = false)
        val again = startApp()
        assertEquals("", again.findViewById<EditText>(R.id.activity_login_userNameTextEdit)!!.text.toString())
        assertFalse(AppSettings.shouldSaveUserName)
    }

    @Test
    fun usersWhoHaveNotAcceptedTheTermsGoToThem() {
        // The server has no accepted agreement for this account, so sign-in leads to the terms
        // instead of home.
        val next = startApp().signIn("e.baker", "Enterprise#2018")
        assertEquals(TermsConditionsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun staffContinueOnTheAttestationPostsSaaAndGoesOn() {
        val signIn = startApp()
        signIn.type("s.garcia", "Staff#2019")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        val dialog = alert()
        assertEquals(signIn.getString(R.string.txt_on_the_clock), dialog.titleView.text.toString())
        // The message is matched across its line break, using the platform line separator.
        assertTrue(dialog.contentView!!.text.contains("patient care and quality review." + System.getProperty("line.separator") + "I will"))

        // The action's date is sent in GMT with English names, whatever the device's zone and language.
        val zone = TimeZone.getDefault()
        val locale = Locale.getDefault()
        // A zone and a language that differ from GMT and English make any formatting that depends
        // on the device defaults show up in the parse below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        Locale.setDefault(Locale.FRANCE)
        try {
            dialog.getActionButton(DialogAction.POSITIVE).performClick()
            idleUntil("the staff screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        } finally {
            // Restored in finally so a failed wait does not leave later tests in another zone and
            // language.
            TimeZone.setDefault(zone)
            Locale.setDefault(locale)
        }
        assertEquals(StaffActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
        assertEquals(listOf("SAA"), api.actions().map { it.actionCode })
        assertEquals("s.garcia", api.actions()[0].loginId)
        // The sent date is parsed with a US-locale day, month and zone-name pattern and must be
        // within a minute of now.
        val sent = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(api.actions()[0].actionDate)
        assertTrue(Math.abs(sent.time - Date().time) < 60_000)
    }

    @Test
    fun aFailedAttestationShowsItsAlert() {
        val signIn = startApp()
        signIn.type("s.garcia", "Staff#2019")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the sign-in request is in, and before its reply reaches the main looper, the API goes out of reach.
        val end = System.currentTimeMillis() + 10_000
        // The login request runs off the main thread, so this polls in real time, up to ten
        // seconds, until the API has counted it.
        while (api.requestCount(InformUsApiStandIn.LOGIN) == 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        // ServerSocket(0) takes a free port and closes it on use's exit, so nothing listens there
        // and the attestation request that follows cannot connect.
        System.setProperty("informus.api.port", ServerSocket(0).use { it.localPort }.toString())
        assertEquals(signIn.getString(R.string.informus_attestation_failed_message), alert().contentView!!.text.toString())
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity())
    }

    @Test
    fun staffCancelOnTheAttestationPostsSadAndClearsThePassword() {
        val signIn = startApp()
        signIn.type("s.davis", "Staff#2018")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        // The negative button cancels the attestation.
        alert().getActionButton(DialogAction.NEGATIVE).performClick()
        idleUntil("the SAD action") { api.actions().isNotEmpty() }
        // The password is cleared in the view model after the SAD action is sent.
        idleUntil("the password to clear") { signIn.viewModel.password.get() == "" }
        assertEquals("SAD", api.actions()[0].actionCode)
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity())
    }

    @Test
    fun failedSignInsShowTheirAlerts() {
        val signIn = startApp()
        // A password of only a space counts as empty: the alert shows and no login request is
        // made.
        signIn.type("dr.adams", " ")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.empty_user_password_msg), alert().contentView!!.text.toString())
        assertEquals(0, api.requestCount(InformUsApiStandIn.LOGIN))
        alert().dismiss()

        // A wrong password gets the server's authentication error title.
        signIn.type("dr.adams", "wrong")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals("Authentication Error", alert().titleView.text.toString())
        alert().dismiss()

        // This account signs in but has a role the app does not handle, so the invalid-user alert
        // shows.
        signIn.type("a.evans", "Auditor#2018")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.invalid_user), alert().contentView!!.text.toString())
        alert().dismiss()

        // With the API stopped the same attempt fails to connect and shows the login-failed title;
        // no screen is started in any of the four cases.
        api.stop()
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.informus_login_failed_title), alert().titleView.text.toString())
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity())
    }
}
