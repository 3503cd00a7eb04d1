/*
 * Checks that starting the app from its launcher reaches the sign-in screen with the user name,
 * password, remember-me and sign-in controls all visible.
 */
package com.bradenex.informus

import android.view.View
import com.bradenex.InformUs.R
import org.junit.Assert.assertEquals
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun theLauncherOpensSignInWithItsFields() {
        val signIn = startApp()
        for (id in listOf(R.id.activity_login_userNameTextEdit, R.id.activity_login_passwordTextEdit,
                R.id.activity_login_rememberMe_checkbox, R.id.activity_login_signin_button)) {
            // The !! fails the test outright if the layout lacks one of these ids.
            assertEquals(View.VISIBLE, signIn.findViewById<View>(id)!!.visibility)
        }
    }
}
