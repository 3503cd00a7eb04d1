// Stands for the kotlin-android-extensions output for layout fragment_physician_case, view
// variant: one extension property per view id on android.view.View, looked up with findViewById
// on each access.
@file:Suppress("UNNECESSARY_NOT_NULL_ASSERTION")

package kotlinx.android.synthetic.main.fragment_physician_case.view

import android.support.design.widget.TabLayout
import android.view.View
import android.webkit.WebView

import com.bradenex.InformUs.R

/**
 * These extend View, not Activity: call them on the fragment's inflated root, and !! throws if
 * that tree lacks the id.
 */
val View.physician_case_tablayout: TabLayout
    get() = findViewById<TabLayout>(R.id.physician_case_tablayout)!!

val View.physician_case_webview: WebView
    get() = findViewById<WebView>(R.id.physician_case_webview)!!
