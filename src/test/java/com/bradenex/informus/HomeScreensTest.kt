package com.bradenex.informus

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.fragments.MoreMenuFragment
import com.bradenex.informus.fragments.PhysicianCaseFragment
import com.bradenex.informus.fragments.SafetyEventFragment
import com.bradenex.informus.views.ProgressIndicatorDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeScreensTest : AppTest() {
    /**
     * Bases of the case-feedback pages, the safety-event web app and a page outside both; expected
     * URLs append a route built from the user name.
     */
    private val feedback = "https://feedback.example/src/apps/output/release/#/"
    private val webApp = "https://webapp.example/src/apps/output/release/#/"
    private val elsewhere = "https://elsewhere.example/"

    /**
     * Runs pending main-thread work, such as fragment transactions and posted UI updates.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds PhysicianActivity from whatever intent sign-in started, and idles so its first
     * fragment is attached before the test looks.
     */
    private fun physician(): PhysicianActivity {
        val home = Robolectric.buildActivity(PhysicianActivity::class.java, startApp().signIn("dr.adams", "Physician#2018")).setup().get()
        idle()
        return home
    }

    /**
     * Staff sign-in cannot use signIn(): the click shows the attestation alert, which must be
     * accepted before any screen starts, and the start follows background work, hence peek then
     * take.
     */
    private fun staff(): StaffActivity {
        val signIn = startApp()
        signIn.type("s.garcia", "Staff#2019")
        signIn.findViewById<View>(R.id.activity_login_signin_button)!!.performClick()
        alert().getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil("the staff screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        val home = Robolectric.buildActivity(StaffActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        idle()
        return home
    }

    /**
     * Picks the bar by screen type and idles so the selected fragment is in place.
     */
    private fun Activity.tab(id: Int) {
        findViewById<BottomNavigationView>(if (this is StaffActivity) R.id.activity_staff_bottom_navigation else R.id.activity_physician_bottom_navigation)!!.selectedItemId = id
        idle()
    }

    /**
     * The WebView of whichever fragment is showing: the safety-event one when its id is present,
     * otherwise the case one.
     */
    private fun Activity.web() = findViewById<WebView>(if (findViewById<View>(R.id.safety_event_webview) != null) R.id.safety_event_webview else R.id.physician_case_webview)!!

    /** The header title, then which of the back arrow, home button, bottom bar and case tabs are shown. */
    private fun Activity.chrome(): String {
        val p = if (this is StaffActivity) "staff" else "physician"
        // Ids are looked up by name, e.g. activity_staff_header_home, so one helper serves both
        // screens.
        fun id(name: String) = resources.getIdentifier("activity_${p}_$name", "id", packageName)
        // mapOf keeps insertion order, so names come out as back, home, bar, tabs; the case tab id
        // is absent on other screens, and ?. makes a missing view count as hidden.
        val shown = mapOf("back" to id("header_backarrow"), "home" to id("header_home"), "bar" to id("bottom_navigation"), "tabs" to R.id.physician_case_tablayout)
                .filter { findViewById<View>(it.value)?.visibility == View.VISIBLE }.keys
        // Example: title Case List with only the bar and tabs visible gives "Case List bar tabs".
        return (listOf(findViewById<TextView>(id("header_title"))!!.text) + shown).joinToString(" ")
    }

    /** The page reaches [url] (pushed on the WebView's history) and reports it finished. */
    private fun WebView.reach(url: String) {
        // Pushing first makes the URL the WebView's current one by the time the client's
        // onPageFinished runs.
        shadowOf(this).pushEntryToHistory(url)
        shadowOf(this).webViewClient.onPageFinished(this, url)
    }

    /** The page calls the app through a js2droid:// URL; returns whether the client took it. */
    private fun WebView.call(url: String) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        // A plain main-frame GET with no gesture or headers; only the URL varies between calls.
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * performClick runs the listener even while the arrow is hidden, which caseListRoutes relies
     * on.
     */
    private fun Activity.back() = findViewById<View>(if (this is StaffActivity) R.id.activity_staff_header_backarrow else R.id.activity_physician_header_backarrow)!!.performClick()

    /**
     * Builds the expected getToken script from the current user's tokens, one extra quoted
     * argument per role: tokenScript("STAFF") gives
     * BSWapp.token("<auth>","<refresh>","<expires>","STAFF").
     */
    private fun tokenScript(vararg role: String) = currentUser().run { "BSWapp.token(\"$authenticationToken\",\"$refreshToken\",\"$expires\"" + role.joinToString("") { ",\"$it\"" } + ")" }

    @Test
    fun physicianBottomBarSwitchesCaseListSafetyEventsAndMore() {
        val home = physician()
        // The physician home opens on the case list: a single fragment, with bottom bar and case
        // tabs shown.
        assertTrue(home.supportFragmentManager.fragments.single() is PhysicianCaseFragment)
        assertEquals("Case List bar tabs", home.chrome())

        // On the physician bar this item opens safety events; the form URL comes from the web-app
        // base and the user name.
        home.tab(R.id.menu_staff_case_list)
        assertTrue(home.supportFragmentManager.fragments.single() is SafetyEventFragment)
        assertEquals("Safety Events bar", home.chrome())
        assertEquals(webApp + "safetyevent/dr.adams/1.3/FacilityEventForm", shadowOf(home.web()).lastLoadedUrl)

        home.tab(R.id.menu_physician_more)
        assertTrue(home.supportFragmentManager.fragments.single() is MoreMenuFragment)
        assertEquals("More bar", home.chrome())
    }

    @Test
    fun caseListTabsLoadPendingAndSubmittedFeedbackPages() {
        val home = physician()
        val web = home.web()
        // The case list starts on the pending list for the signed-in user.
        assertEquals(feedback + "feedback/dr.adams/1.3/PendingCaseList", shadowOf(web).lastLoadedUrl)
        web.loadUrl(elsewhere) // a link leaves the app's pages: no tokens there
        // getToken is still consumed by the client, but no script is evaluated while the page is
        // outside the app's pages.
        assertTrue(web.call("js2droid://{\"method:getToken\",\"x\"}"))
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        // Tab 1 loads the submitted list and its title; tab 0 returns to the pending list.
        home.findViewById<TabLayout>(R.id.physician_case_tablayout)!!.getTabAt(1)!!.select()
        assertEquals(feedback + "feedback/dr.adams/1.3/SubmittedCaseList", shadowOf(web).lastLoadedUrl)
        assertEquals("Submitted bar tabs", home.chrome())
        home.findViewById<TabLayout>(R.id.physician_case_tablayout)!!.getTabAt(0)!!.select()
        assertEquals(feedback + "feedback/dr.adams/1.3/PendingCaseList", shadowOf(web).lastLoadedUrl)
        assertEquals("Case List bar tabs", home.chrome())

        // Back on an app page, getToken is answered with the token script, carrying no role for
        // the case list.
        assertTrue(web.call("js2droid://{\"method:getToken\",\"x\"}"))
        assertEquals(tokenScript(), shadowOf(web).lastEvaluatedJavascript)
        // An ordinary page URL is not overridden and is left to the WebView.
        assertFalse(web.call(feedback + "SubmitFeedback"))
    }

    @Test
    fun staffHomeLoadsSafetyEventsWithTheTokenAndHasMore() {
        val home = staff()
        // Staff land straight on safety events; the form is requested with the user's bearer token
        // as Authorization header.
        assertTrue(home.supportFragmentManager.fragments.single() is SafetyEventFragment)
        assertEquals("Safety Events bar", home.chrome())
        val web = home.web()
        val url = webApp + "safetyevent/s.garcia/1.3/FacilityEventForm"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("Authorization" to "Bearer " + currentUser().authenticationToken), shadowOf(web).lastAdditionalHttpHeaders)

        // As on the case list, getToken is answered only on the app's own pages; here the script
        // carries the STAFF role.
        web.loadUrl(elsewhere)
        assertTrue(web.call("js2droid://{\"method:getToken\",\"x\"}"))
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        web.loadUrl(url)
        assertTrue(web.call("js2droid://{\"method:getToken\",\"x\"}"))
        assertEquals(tokenScript("STAFF"), shadowOf(web).lastEvaluatedJavascript)

        // From a detail page, the header's home button reloads the form, again with the bearer
        // header.
        web.loadUrl(webApp + "EventDetail")
        home.findViewById<View>(R.id.activity_staff_header_home)!!.performClick()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("Bearer " + currentUser().authenticationToken, shadowOf(web).lastAdditionalHttpHeaders!!["Authorization"])

        home.tab(R.id.menu_staff_more)
        assertTrue(home.supportFragmentManager.fragments.single() is MoreMenuFragment)
        assertEquals("More bar", home.chrome())
    }

    @Test
    fun progressIndicatorShowsWhileAPageLoads() {
        val web = physician().web()
        val client = shadowOf(web).webViewClient
        // Driven through the client directly: a page start shows a ProgressIndicatorDialog and the
        // page's finish hides it.
        client.onPageStarted(web, feedback + "SubmitFeedback", null)
        val progress = ShadowDialog.getLatestDialog() as ProgressIndicatorDialog
        assertTrue(progress.isShowing)
        client.onPageFinished(web, feedback + "SubmitFeedback")
        assertFalse(progress.isShowing)
        // A start for a data: URL leaves the indicator hidden.
        client.onPageStarted(web, "data:text/html,", null)
        assertFalse(progress.isShowing)
    }

    @Test
    fun caseListRoutesSetTheControlsAndBackReturnsThroughHistory() {
        val home = physician()
        val web = home.web()
        web.reach(feedback + "feedback/dr.adams/1.3/PendingCaseList")
        // The submit route titles the header Feedback and shows only the back arrow; the page may
        // then hide that arrow itself.
        web.reach(feedback + "SubmitFeedback")
        assertEquals("Feedback back", home.chrome())
        web.call("js2droid://{\"method:hideBackButton\",\"x\"}")
        assertEquals("Feedback", home.chrome())
        // Each following route sets the controls afresh, undoing the page's hide request.
        web.reach(feedback + "feedback/dr.adams/1.3/PendingCaseList")
        assertEquals("Case List bar tabs", home.chrome())
        web.reach(feedback + "feedback/dr.adams/1.3/SubmittedCaseList")
        assertEquals("Submitted bar tabs", home.chrome())
        web.reach(feedback + "EditSubmittedFeedback")
        assertEquals("Edit Feedback back", home.chrome())

        // Back steps the WebView back once, to the submitted list, whose controls return.
        home.onBackPressed()
        assertEquals("Submitted bar tabs", home.chrome())
        home.onBackPressed() // the back arrow is hidden on the lists: Back does nothing
        assertEquals(1, shadowOf(web).goBackInvocations)
        // The hidden arrow still reacts to a click and returns to the pending list.
        home.back()
        assertEquals("Case List bar tabs", home.chrome())
    }

    @Test
    fun safetyEventRoutesSetTheControlsAndBackButtonCallsApplyOffTheForm() {
        val home = physician()
        home.tab(R.id.menu_staff_case_list)
        val web = home.web()
        web.reach(webApp + "safetyevent/dr.adams/1.3/FacilityEventForm")
        assertEquals("Safety Events bar", home.chrome())
        // On the form the page's showBackButton request is ignored: the arrow stays hidden.
        web.call("js2droid://{\"method:showBackButton\",\"x\"}")
        assertEquals("Safety Events bar", home.chrome())

        // A detail route shows both back and home; hideBackButton and showBackButton toggle only
        // the arrow there.
        web.reach(webApp + "EventDetail?id=3")
        assertEquals("Safety Events back home", home.chrome())
        web.call("js2droid://{\"method:hideBackButton\",\"x\"}")
        assertEquals("Safety Events home", home.chrome())
        web.call("js2droid://{\"method:showBackButton\",\"x\"}")
        assertEquals("Safety Events back home", home.chrome())
        // On safety events the token script carries the PHYSICIAN role.
        assertTrue(web.call("js2droid://{\"method:getToken\",\"x\"}"))
        assertEquals(tokenScript("PHYSICIAN"), shadowOf(web).lastEvaluatedJavascript)

        // Home reloads the form, whose finished load restores the bar controls.
        home.findViewById<View>(R.id.activity_physician_header_home)!!.performClick()
        assertEquals(webApp + "safetyevent/dr.adams/1.3/FacilityEventForm", shadowOf(web).lastLoadedUrl)
        web.reach(webApp + "safetyevent/dr.adams/1.3/FacilityEventForm")
        assertEquals("Safety Events bar", home.chrome())
        web.reach(webApp + "EventDetail?id=3")
        // Back from a detail page returns to the form's controls.
        home.onBackPressed()
        assertEquals("Safety Events bar", home.chrome())
    }

    @Test
    fun safetyEventBackRunsThePageScriptWhileThePageHandlesBack() {
        val home = staff()
        val web = home.web()
        web.reach(webApp + "safetyevent/s.garcia/1.3/FacilityEventForm")
        web.reach(webApp + "EventDetail")
        // safetyEventNavigation's last argument reports what the page is doing:
        // selectValueFromForm hides home, valueSelected shows it again.
        val select = "js2droid://{\"method:safetyEventNavigation\",\"cb\",\"id\",\"args=selectValueFromForm\"}"
        web.call(select)
        assertEquals("Safety Events back", home.chrome())
        web.call("js2droid://{\"method:safetyEventNavigation\",\"cb\",\"id\",\"args=valueSelected\"}")
        assertEquals("Safety Events back home", home.chrome())
        // With no selection pending, the arrow goes back in WebView history once.
        home.back()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals("Safety Events bar", home.chrome())

        web.reach(webApp + "EventDetail")
        web.call(select)
        // A selection is pending again, so Back runs the page's goBack script with the route name
        // instead of going back in history, and home is shown again.
        home.onBackPressed()
        assertEquals("BSWapp.goBack('EventDetail')", shadowOf(web).lastEvaluatedJavascript)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals("Safety Events back home", home.chrome())
        home.onBackPressed() // the page's script ran once; the next Back goes back in history
        assertEquals(2, shadowOf(web).goBackInvocations)
        assertEquals("Safety Events bar", home.chrome())
        home.onBackPressed() // the back arrow is hidden on the form: Back does nothing
        assertEquals(2, shadowOf(web).goBackInvocations)
    }
}
