/*
 * Covers the terms and conditions screen that follows sign-in for users who have not accepted
 * them: how the agreement is loaded, accepting, canceling, a failed update and a role the app does
 * not handle. openTerms builds the screen from the intent sign-in started and waits for the
 * server's HTML in its web view; tap clicks a button, waits for the view model's busy flag to
 * clear and returns the screen it started, if any. The test API records each request and each
 * user's accepted state, which the tests read back.
 */
package com.bradenex.informus

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.afollestad.materialdialogs.DialogAction
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.activities.TermsConditionsActivity
import com.bradenex.informus.host.InformUsApiStandIn
import com.bradenex.informus.models.authentication.InformUsUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TermsConditionsTest : AppTest() {

    /** Opens the terms screen from [intent] and waits until it shows the server's agreement. */
    private fun openTerms(intent: Intent): TermsConditionsActivity {
        assertEquals(TermsConditionsActivity::class.java.name, intent.component!!.className)
        val terms = Robolectric.buildActivity(TermsConditionsActivity::class.java, intent).setup().get()
        val webView = terms.findViewById<WebView>(R.id.activity_termscondition_webView)!!
        // The web view shadow keeps the last loadDataWithBaseURL call; polling until its data
        // contains "<html>" waits for the agreement fetch to finish.
        idleUntil("the agreement") { shadowOf(webView).lastLoadDataWithBaseURL?.data?.contains("<html>") == true }
        return terms
    }

    private fun TermsConditionsActivity.tap(id: Int): Intent? {
        findViewById<View>(id)!!.performClick()
        idleUntil("the update") { !viewModel.isBusy.get() }
        // Null when the click started no screen; reading it also removes it.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun acceptingTheTermsOpensTheHomeScreenAndIsRemembered() {
        val terms = openTerms(startApp().signIn("e.baker", "Enterprise#2018"))
        // Kept before accepting, to compare with the header the update request sends.
        val token = currentUser().authenticationToken
        // Loaded as text, not as a URL that would end at '#' and decode '%'.
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.activity_termscondition_webView)).lastLoadDataWithBaseURL.data
                .contains("<p>Section #2 of the privacy notice applies to 100% of the data shown.</p>"))

        // Accepting opens the physician home for this account and marks the session user as
        // accepted.
        val next = terms.tap(R.id.activity_termscondition_iAgree)!!
        assertEquals(PhysicianActivity::class.java.name, next.component!!.className)
        assertTrue(currentUser().acceptedAgreement)
        val update = api.requests().last { it.path == InformUsApiStandIn.UPDATE_AGREEMENT }
        assertEquals("Bearer $token", update.header("Authorization"))

        // A new sign-in goes straight home, since the server now has the agreement accepted.
        assertEquals(PhysicianActivity::class.java.name,
                startApp().signIn("e.baker", "Enterprise#2018").component!!.className)
    }

    @Test
    fun staffWhoAcceptGoToTheStaffScreen() {
        val signIn = startApp()
        signIn.type("s.davis", "Staff#2018")
        signIn.findViewById<View>(R.id.activity_login_signin_button)!!.performClick()
        // Staff must continue past the attestation before the terms appear, and accepting then
        // leads to the staff screen.
        alert().getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil("the terms") { shadowOf(signIn).peekNextStartedActivity() != null }
        val terms = openTerms(shadowOf(signIn).nextStartedActivity)

        assertEquals(StaffActivity::class.java.name, terms.tap(R.id.activity_termscondition_iAgree)!!.component!!.className)
    }

    @Test
    fun cancelOrAFailedUpdateLeavesTheTermsUnaccepted() {
        val terms = openTerms(startApp().signIn("e.baker", "Enterprise#2018"))
        // With the API stopped the update fails: nothing starts, the terms stay open and the user
        // stays unaccepted.
        api.stop()
        assertNull(terms.tap(R.id.activity_termscondition_iAgree))
        assertFalse(terms.isFinishing)
        assertFalse(currentUser().acceptedAgreement)

        // Cancel finishes the screen without starting another, and the server still has the
        // agreement unaccepted.
        assertNull(terms.tap(R.id.activity_termscondition_cancel))
        assertTrue(terms.isFinishing)
        assertFalse(api.user("e.baker").acceptedAgreement())
    }

    @Test
    fun aRoleTheAppDoesNotKnowGetsTheInvalidUserAlert() {
        val terms = openTerms(startApp().signIn("e.baker", "Enterprise#2018"))
        val user = currentUser() as InformUsUser
        // The session user becomes a copy with a role the app has no screen for, with
        // isUserLoggedIn set on the copy explicitly.
        app().informUsComponent.userManager.currentUser = user.copy(role = "AUDITOR").apply { isUserLoggedIn = true }

        // Accepting then starts nothing and shows the invalid-user alert.
        assertNull(terms.tap(R.id.activity_termscondition_iAgree))
        assertEquals(terms.getString(R.string.invalid_user), alert().contentView!!.text.toString())
    }
}
