// Stands for the kotlin-android-extensions output for layout activity_sign_in: one extension
// property per view id, looked up with findViewById on each access (the plugin's view cache is
// left out).
@file:Suppress("UNNECESSARY_NOT_NULL_ASSERTION")

package kotlinx.android.synthetic.main.activity_sign_in

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton

import com.bradenex.InformUs.R

/**
 * Property names follow the view ids, which start with activity_login_ in the activity_sign_in
 * layout. Renaming an id renames its property.
 */
val Activity.activity_login_userNameTextEdit: EditText
    get() = findViewById<EditText>(R.id.activity_login_userNameTextEdit)!!

val Activity.activity_login_passwordTextEdit: EditText
    get() = findViewById<EditText>(R.id.activity_login_passwordTextEdit)!!

val Activity.activity_login_rememberMe_checkbox: CheckBox
    get() = findViewById<CheckBox>(R.id.activity_login_rememberMe_checkbox)!!

val Activity.activity_login_signin_button: Button
    get() = findViewById<Button>(R.id.activity_login_signin_button)!!

/**
 * A GONE view is still found, so this returns the button whether or not fingerprint sign-in is
 * offered.
 */
val Activity.activity_login_fingerprint_button: ImageButton
    get() = findViewById<ImageButton>(R.id.activity_login_fingerprint_button)!!
