package com.bradenex.informus

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.SplashScreenActivity
import com.bradenex.informus.host.AndroidKeyStoreProvider
import com.bradenex.informus.host.InformUsApiStandIn
import com.bradenex.informus.timeout.InformUsIdleTimer
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part for the app's tests: a fresh InformUs API stand-in on this machine that the app
 * is pointed at, the device's key store, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: InformUsApiStandIn

    @Before
    fun startHost() {
        AndroidKeyStoreProvider.install()
        api = InformUsApiStandIn(0).start()
        // Set before any activity starts, so the app started by startApp reads this instance's
        // URL, host and port.
        System.setProperty("informus.api.url", api.baseUrl())
        System.setProperty("informus.api.host", "127.0.0.1")
        System.setProperty("informus.api.port", api.port().toString())
        // The secure store is one instance per process; start each test with it empty.
        SecureStorage.initialize(MainApplication.instance)
        SecuredPreferenceStore.getSharedInstance().edit().clear().commit()
    }

    @After
    fun stopHost() {
        // The idle timer is reached through a static call, so it outlives the activities.
        // Cancelling it keeps one test's timeout from firing in the next test.
        InformUsIdleTimer.cancelTimer()
        api.stop()
    }

    /** Runs the main looper until [done] holds, while the app's background work goes on. */
    fun idleUntil(what: String, done: () -> Boolean) {
        // Ten-second deadline. check throws IllegalStateException naming [what] when it passes.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs posted main-thread work before testing [done]. The sleep below gives background
            // threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Starts the app from SplashScreenActivity and returns the sign-in screen it opens. */
    fun startApp(): SignInActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Lets the splash start the next activity before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, intent.component!!.className)
        // Built from the splash's own intent, so any extras it carries reach SignInActivity.
        return Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
    }

    /**
     * rememberMe defaults to checked.
     */
    fun SignInActivity.type(userName: String, password: String, rememberMe: Boolean = true) {
        findViewById<EditText>(R.id.activity_login_userNameTextEdit)!!.setText(userName)
        findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!.setText(password)
        findViewById<CheckBox>(R.id.activity_login_rememberMe_checkbox)!!.isChecked = rememberMe
    }

    /** Types the credentials, taps Sign In and returns the screen the app opens next. */
    fun SignInActivity.signIn(userName: String, password: String, rememberMe: Boolean = true): Intent {
        type(userName, password, rememberMe)
        findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        var next: Intent? = null
        // nextStartedActivity removes the intent from the queue, so the caller gets it once.
        idleUntil("the next screen") { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for an alert the app shows and returns it. */
    fun alert(): MaterialDialog {
        // Checks for a showing MaterialDialog, because another dialog such as
        // ProgressIndicatorDialog may be the latest.
        idleUntil("an alert") { (ShadowDialog.getLatestDialog() as Dialog?)?.isShowing == true && ShadowDialog.getLatestDialog() is MaterialDialog }
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    fun app() = MainApplication.instance

    fun currentUser() = app().informUsComponent.userManager.currentUser
}
