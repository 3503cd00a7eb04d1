// Stands for the kotlin-android-extensions output for layout activity_fingerprint: one extension
// property per view id, looked up with findViewById on each access (the plugin's view cache is
// left out).
@file:Suppress("UNNECESSARY_NOT_NULL_ASSERTION")

package kotlinx.android.synthetic.main.activity_fingerprint

import android.app.Activity
import android.widget.Button
import android.widget.TextView

import com.bradenex.InformUs.R

/**
 * Each getter throws NullPointerException through !! when the current content lacks the id, for
 * example before setContentView.
 */
val Activity.activity_fingerprint_description: TextView
    get() = findViewById<TextView>(R.id.activity_fingerprint_description)!!

val Activity.activity_fingerprint_enableButton: Button
    get() = findViewById<Button>(R.id.activity_fingerprint_enableButton)!!

val Activity.activity_fingerprint_continueButton: Button
    get() = findViewById<Button>(R.id.activity_fingerprint_continueButton)!!
