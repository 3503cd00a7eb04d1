package com.bradenex.informus

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.activities.TermsConditionsActivity
import com.bradenex.informus.host.InformUsApiStandIn
import com.bradenex.informus.views.ProgressIndicatorDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SignInTest : AppTest() {

    @Test
    fun physicianSignsInAndReachesTheHomeScreen() {
        val next = startApp().signIn("dr.adams", "Physician#2018")

        assertEquals(PhysicianActivity::class.java.name, next.component!!.className)
        assertEquals("dr.adams", SecureStorage.signedInUserName)
        assertEquals("Physician#2018", SecureStorage.signedInUserPassword)
        assertTrue(currentUser().isUserLoggedIn)
        assertEquals("PHYSICIAN", currentUser().role)
        assertTrue(currentUser().authenticationToken!!.isNotEmpty())
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressIndicatorDialog>()
        assertTrue(progress.isNotEmpty() && progress.none { it.isShowing })
    }

    @Test
    fun keyboardGoSignsInButOtherActionsDoNot() {
        val signIn = startApp()
        signIn.type("f.clark", "Facility#2018")
        val password = signIn.findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        idleUntil("the main looper") { true }
        assertEquals(0, api.requestCount(InformUsApiStandIn.LOGIN))

        password.onEditorAction(EditorInfo.IME_ACTION_GO)
        idleUntil("the physician screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        assertEquals(PhysicianActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun rememberMeKeepsOrClearsTheUserName() {
        startApp().signIn("dr.adams", "Physician#2018", rememberMe = true)
        assertEquals("dr.adams", startApp().viewModel.userName.get())

        startApp().signIn("dr.adams", "Physician#2018", rememberMe = false)
        val again = startApp()
        assertEquals("", again.findViewById<EditText>(R.id.activity_login_userNameTextEdit)!!.text.toString())
        assertFalse(AppSettings.shouldSaveUserName)
    }

    @Test
    fun usersWhoHaveNotAcceptedTheTermsGoToThem() {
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
        assertTrue(dialog.contentView!!.text.contains("patient care and quality review." + System.getProperty("line.separator") + "I will"))

        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil("the staff screen") { shadowOf(signIn).peekNextStartedActivity() != null }
        assertEquals(StaffActivity::class.java.name, shadowOf(signIn).nextStartedActivity.component!!.className)
        assertEquals(listOf("SAA"), api.actions().map { it.actionCode })
        assertEquals("s.garcia", api.actions()[0].loginId)
    }

    @Test
    fun staffCancelOnTheAttestationPostsSadAndClearsThePassword() {
        val signIn = startApp()
        signIn.type("s.davis", "Staff#2018")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        alert().getActionButton(DialogAction.NEGATIVE).performClick()
        idleUntil("the SAD action") { api.actions().isNotEmpty() }
        idleUntil("the password to clear") { signIn.viewModel.password.get() == "" }
        assertEquals("SAD", api.actions()[0].actionCode)
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity())
    }

    @Test
    fun failedSignInsShowTheirAlerts() {
        val signIn = startApp()
        signIn.type("dr.adams", " ")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.empty_user_password_msg), alert().contentView!!.text.toString())
        assertEquals(0, api.requestCount(InformUsApiStandIn.LOGIN))
        alert().dismiss()

        signIn.type("dr.adams", "wrong")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals("Authentication Error", alert().titleView.text.toString())
        alert().dismiss()

        signIn.type("a.evans", "Auditor#2018")
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.invalid_user), alert().contentView!!.text.toString())
        alert().dismiss()

        api.stop()
        signIn.findViewById<android.view.View>(R.id.activity_login_signin_button)!!.performClick()
        assertEquals(signIn.getString(R.string.informus_login_failed_title), alert().titleView.text.toString())
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity())
    }
}
