// Stands for the kotlin-android-extensions output for layout activity_physician: one extension
// property per view id, looked up with findViewById on each access (the plugin's view cache is
// left out).
@file:Suppress("UNNECESSARY_NOT_NULL_ASSERTION")

package kotlinx.android.synthetic.main.activity_physician

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bradenex.InformUs.R

/**
 * Every access runs findViewById again, and !! throws NullPointerException if the activity's
 * content lacks the id.
 */
val Activity.activity_physician_header_backarrow: ImageView
    get() = findViewById<ImageView>(R.id.activity_physician_header_backarrow)!!

val Activity.activity_physician_header_title: TextView
    get() = findViewById<TextView>(R.id.activity_physician_header_title)!!

val Activity.activity_physician_header_home: ImageView
    get() = findViewById<ImageView>(R.id.activity_physician_header_home)!!

val Activity.activity_physician_container: FrameLayout
    get() = findViewById<FrameLayout>(R.id.activity_physician_container)!!

/**
 * The staff layout uses activity_staff_* ids for the same views, so code shared by both screens
 * picks the id by activity type.
 */
val Activity.activity_physician_bottom_navigation: BottomNavigationView
    get() = findViewById<BottomNavigationView>(R.id.activity_physician_bottom_navigation)!!
