/*
 * Exercises the physician session under Robolectric: opening the more menu and logging out from
 * it, the five-minute idle timeout and its reset on touch, returning from the background, and the
 * analytics hits the app queues. Helpers build a signed-in PhysicianActivity, move the main looper
 * forward in virtual time, and read the tracker's queued hits back from its SQLite store. Checks
 * on started screens read nextStartedActivity from the application shadow, which removes the
 * intent it returns, so a later assertNull only sees screens started after that read. startApp,
 * signIn, currentUser, alert and idleUntil come from AppTest.
 */
package com.bradenex.informus

import android.content.ComponentCallbacks2
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import java.net.URLDecoder
import java.time.Duration

class LogoutTimeoutAnalyticsTest : AppTest() {

    /**
     * Signs in through the sign-in screen, then builds the home screen from the intent that
     * sign-in started and runs it through create, start and resume with setup().
     */
    private fun home(): ActivityController<PhysicianActivity> =
        Robolectric.buildActivity(PhysicianActivity::class.java, startApp().signIn("dr.adams", "Physician#2018")).setup()

    private fun PhysicianActivity.moreMenu(): ListView {
        // Selecting this bottom navigation item shows the more menu; idling the main looper lets
        // the fragment transaction and the list layout finish before the list is looked up.
        findViewById<BottomNavigationView>(R.id.activity_physician_bottom_navigation)!!.selectedItemId = R.id.menu_physician_more
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById(R.id.moremenu_list)!!
    }

    /**
     * Each laid-out child becomes a pair of name and description; only rows that exist as child
     * views are read.
     */
    private fun ListView.rows() = (0 until childCount).map { i ->
        listOf(R.id.item_moremenu_name, R.id.item_moremenu_desc).map { getChildAt(i).findViewById<TextView>(it)!!.text.toString() }
    }

    private fun ListView.tap(row: Int) {
        // performItemClick calls the list's item click listener as a tap would, with the row index
        // as both position and id; the idle then runs whatever the click posted, such as the
        // logout and the start of sign-in.
        performItemClick(getChildAt(row), row, row.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The shadow of the system fingerprint service lets a test set whether hardware is present,
     * how many fingerprints are enrolled and when authentication succeeds.
     */
    private fun sensor() = Shadow.extract<ShadowFingerprintManager>(app().getSystemService(FingerprintManager::class.java))

    /**
     * idleFor advances the looper's virtual clock and runs each delayed message that falls due, so
     * minutes pass with no real waiting.
     */
    private fun wait(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun touch(activity: android.app.Activity) {
        // Both down time and event time use uptimeMillis, the clock that delayed looper messages
        // are scheduled on; dispatching through the activity lets it see the touch as user
        // activity.
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    }

    /** The next screen the app started, checked to be the sign-in screen on a cleared task. */
    private fun signInOnClearedTask(): Intent {
        val next = shadowOf(app()).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component!!.className)
        // The flags are compared for equality, not masked, so any extra flag on the intent fails
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        return next
    }

    /** This installation's hits, as the analytics library queued them in its own store. */
    private fun hits(): List<Map<String, String>> {
        // The library is one per process and keeps its store under the context it started with;
        // zzji() is the tracker's public handle on that library instance (play-services 8.4.0).
        val store = app().getDefaultTracker().zzji().context.getDatabasePath("google_analytics_v4.db")
        // Opened read-only and read in hit_id order; each hit_string is split on '&' into
        // URL-decoded key/value pairs, so "t=event&ec=Login" gives t to event and ec to Login.
        // Only hits whose uid equals this installation's id are kept.
        return SQLiteDatabase.openDatabase(store.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.query("hits2", arrayOf("hit_string"), null, null, null, null, "hit_id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.map { hit ->
                    hit.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                }.toList()
            }
        }.filter { it["uid"] == AppSettings.installationId }
    }

    /**
     * Each event becomes category, action, label and value, with null for a parameter the hit
     * lacks.
     */
    private fun events() = hits().filter { it["t"] == "event" }.map { listOf(it["ec"], it["ea"], it["el"], it["ev"]) }

    @Test
    fun moreMenuShowsTheVersionAndLogsOut() {
        val menu = home().get().moreMenu()
        // Without fingerprint hardware the menu has exactly two rows, and the logout row has an
        // empty description.
        assertEquals(listOf(listOf("Version", "1.3"), listOf("Logout", "")), menu.rows())

        menu.tap(1)
        assertFalse(currentUser().isUserLoggedIn)
        signInOnClearedTask()
        // The idle timer went with the logout: no second logout opens sign-in again.
        wait(Duration.ofMinutes(6))
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun aMoreMenuWhoseViewIsMadeAgainStillLogsOut() {
        val home = home().get()
        home.moreMenu()
        // single() fails unless exactly one fragment is attached; detaching and attaching it
        // destroys and rebuilds its view while keeping the fragment, and commitNow runs each
        // transaction at once, so the rebuilt list must still be wired to logout.
        val more = home.supportFragmentManager.fragments.single()
        home.supportFragmentManager.beginTransaction().detach(more).commitNow()
        home.supportFragmentManager.beginTransaction().attach(more).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = home.findViewById<ListView>(R.id.moremenu_list)!!
        assertEquals(listOf(listOf("Version", "1.3"), listOf("Logout", "")), menu.rows())
        menu.tap(1)
        assertFalse(currentUser().isUserLoggedIn)
    }

    @Test
    fun fiveIdleMinutesAfterSignInLogOutAndEachTouchRestartsTheCount() {
        val home = home().get()
        wait(Duration.ofMinutes(4))
        touch(home)
        // Four minutes, then a touch, then 299 seconds: only 4:59 has passed since the touch, so
        // the session is still open.
        wait(Duration.ofSeconds(299))
        assertTrue(currentUser().isUserLoggedIn)
        assertNull(shadowOf(app()).nextStartedActivity)

        // Two more seconds make 301 seconds since the touch, past five minutes, which logs out and
        // opens sign-in.
        wait(Duration.ofSeconds(2))
        assertFalse(currentUser().isUserLoggedIn)
        signInOnClearedTask()
    }

    @Test
    fun backFromTheBackgroundStaysWhileLoggedInAndGoesToSignInOnceLoggedOut() {
        val controller = home()
        // Stopping the screen and sending TRIM_MEMORY_UI_HIDDEN is how the app learns its UI went
        // to the background; coming back while still logged in must leave the screen open and
        // reset wasAppInBackground.
        controller.pause().stop()
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        controller.restart().resume()
        assertFalse(controller.get().isFinishing)
        assertFalse(app().wasAppInBackground)
        assertNull(shadowOf(app()).nextStartedActivity)

        controller.pause().stop()
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // This time five minutes pass in the background, long enough for the idle timeout.
        wait(Duration.ofMinutes(5))
        // Timed out in the background: logged out, but nothing opens until the user is back.
        assertFalse(currentUser().isUserLoggedIn)
        assertNull(shadowOf(app()).nextStartedActivity)

        // Only on return does sign-in open, and the stale home screen finishes.
        controller.restart().resume()
        signInOnClearedTask()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun timingOutWhileSignInIsShowingDoesNotOpenItAgain() {
        val signIn = startApp()
        signIn.type("s.garcia", "Staff#2019")
        signIn.findViewById<View>(R.id.activity_login_signin_button)!!.performClick()
        alert() // the attestation, left unanswered
        // The session counts as logged in while the attestation dialog waits, so the idle timer
        // runs; when it fires, no second sign-in screen is started over the one already showing.
        assertTrue(currentUser().isUserLoggedIn)
        wait(Duration.ofMinutes(5))
        assertFalse(currentUser().isUserLoggedIn)
        assertNull(shadowOf(app()).nextStartedActivity)
    }

    @Test
    fun loggedOutOnlyTheSplashAndSignInScreensStayOpen() {
        val home = home()
        home.get().moreMenu().tap(1)
        // The sign-in intent builds a real sign-in screen, so both screens exist while logged out;
        // pausing and resuming each runs its resume check.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, signInOnClearedTask()).setup()
        home.pause().resume()
        assertTrue(home.get().isFinishing)
        assertNull(shadowOf(app()).nextStartedActivity)
        signIn.pause().resume()
        assertFalse(signIn.get().isFinishing)
    }

    @Test
    fun withAFingerprintSensorLogoutIsTheThirdRow() {
        val home = home().get()
        // Hardware is reported present before the menu opens, so the list is built with the extra
        // fingerprint row.
        sensor().setIsHardwareDetected(true)
        val menu = home.moreMenu()
        assertEquals(listOf("Version", "Enable Fingerprint", "Logout"), menu.rows().map { it[0] })
        // Tapping the fingerprint row leaves the session logged in; logout is now the third row.
        menu.tap(0)
        assertTrue(currentUser().isUserLoggedIn)
        menu.tap(2)
        assertFalse(currentUser().isUserLoggedIn)
    }

    @Test
    fun screenViewsAndTheLaunchLoginAndLogoutEventsReachTheTracker() {
        home().get().moreMenu().tap(1)
        // Hits reach the store asynchronously, so the store is polled until three events are
        // there.
        idleUntil("the logout event") { events().size >= 3 }
        // The launch label is the device name and OS version joined by a space; the login and
        // logout events carry the user name as label.
        assertEquals(listOf(listOf("Launch", "App Launched", getDeviceName() + " " + getDeviceOSVersion(), "1"),
            listOf("Login", "Login", "dr.adams", "2"), listOf("Logout", "Logout", "dr.adams", "4")), events())
        val screens = hits().filter { it["t"] == "screenview" }.map { it["cd"] }
        // containsAll ignores order and any extra screens; the failure message prints the screens
        // actually found.
        assertTrue(screens.toString(), screens.containsAll(listOf("Splash", "Sign In", "Physician Home", "Physician Case List", "More Menu")))
    }

    @Test
    fun signingInWithAFingerprintSendsItsEvent() {
        // A password sign-in first stores the credentials; fingerprint login is then enabled with
        // hardware present and one enrolled finger, and a fresh sign-in screen is opened.
        startApp().signIn("dr.adams", "Physician#2018")
        AppSettings.shouldLogInWithFingerprint = true
        sensor().setIsHardwareDetected(true)
        sensor().setDefaultFingerprints(1)
        val signIn = startApp()
        // Fires the success callback of the authentication the new sign-in screen started.
        sensor().authenticationSucceeds()
        idleUntil("the home screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        idleUntil("the fingerprint login event") { events().size >= 3 }
        // The third queued event is the fingerprint login.
        assertEquals(listOf("Login With Touch", "Login With Touch", "dr.adams", "3"), events()[2])
    }
}
