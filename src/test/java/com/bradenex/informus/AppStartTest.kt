package com.bradenex.informus

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.SplashScreenActivity
import com.bradenex.informus.host.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun splashOpensSignInWithItsFields() {
        AndroidKeyStoreProvider.install()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        assertEquals(View.VISIBLE, signIn.findViewById<EditText>(R.id.activity_login_userNameTextEdit)!!.visibility)
        assertEquals(View.VISIBLE, signIn.findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!.visibility)
    }
}
