/*
 * Drives a WebView for the safety event screens. It shows a progress dialog while pages load,
 * records the loaded route on the fragment, and updates its navigation. It also answers JavaScript
 * bridge calls that arrive as encoded URLs. Both shouldOverrideUrlLoading overloads hand the URL
 * to handleJSCall, which consumes any URL that parseEncodedURL splits into more than one part.
 * Because onPageFinished sets currentWebPageRoute, the back-button calls that come afterwards are
 * ignored while that route is the facility event form.
 */
package com.bradenex.informus.webapi

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bradenex.informus.constants.WebPageRoutes
import com.bradenex.informus.fragments.SafetyEventFragment
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.parseEncodedURL
import com.bradenex.informus.views.ProgressIndicatorDialog

import timber.log.Timber

class SafetyEventWebViewClient(private val userInfo: IInformUsUser,
                               private val userRole: String,
                               private val safetyEventFragment: SafetyEventFragment) : WebViewClient() {
    /**
     * The dialog is built from the fragment's activity, so the fragment must be attached when this
     * client is created, or the non-null assertion throws.
     */
    private val progressDialog = ProgressIndicatorDialog(safetyEventFragment.activity!!)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        if (Timber.treeCount() > 0) Timber.d("onPageStarted")

        // Loads of data URLs skip the dialog. Clearing the dim flag keeps the page visible behind
        // the dialog.
        if (url != null && !url.startsWith("data")) {
            progressDialog.window?.clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            progressDialog.show()
        }
    }

    /**
     * Checks whether the fragment should override the URL loading flow.
     * This will return true for handled JavaScript calls.
     *
     * @param view Instance of the WebView.
     * @param url Provides the URL to be loaded by the WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleJSCall(view, url)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return handleJSCall(view, url)
    }

    /**
     * Hides the progress indicator, records the loaded page route and updates the navigation controls.
     *
     * @param view Instance of the WebView.
     * @param url Provides requested URL to be loaded in the WebView.
     */
    override fun onPageFinished(view: WebView?, url: String) {
        super.onPageFinished(view, url)

        if (Timber.treeCount() > 0) Timber.d("onPageFinished")
        progressDialog.dismiss()

        // This takes the text after the last slash. For example, a URL ending "/x/Form?id=3" gives
        // "Form?id=3", and the split below stores "Form".
        val lastString = url.substring(url.lastIndexOf('/') + 1)
        if (Timber.treeCount() > 0) Timber.d("url-$url lastString $lastString")

        safetyEventFragment.currentWebPageRoute = if ("?" in lastString) {
            lastString.split('?')[0]
        } else {
            lastString
        }

        // On the facility event form, back navigation is turned on first. Every route then
        // refreshes the navigation controls.
        if (safetyEventFragment.currentWebPageRoute.equals(WebPageRoutes.FacilityEventForm.toString(), ignoreCase = true)) {
            safetyEventFragment.makeNavigation(true)
            safetyEventFragment.setNavigationControls()
        }
        else {
            safetyEventFragment.setNavigationControls()
        }
    }

    /**
     * Handles JavaScript calls.
     */
    private fun handleJSCall(view: WebView, url: String): Boolean {
        val jsData = parseEncodedURL(url)
        // A URL that splits into fewer than two parts is not a bridge call. The method returns
        // false for it, so the WebView loads it normally.
        if (jsData != null && jsData.size > 1) {
            // The piece after the first colon is the method name that the checks below compare.
            // Trailing empty pieces are dropped.
            val methodParts = jsData[0]!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // The tokens go only to the app's own safety event pages, not to a page that a link has reached.
            if (methodParts[1].equals("getToken") && view.url?.startsWith("https://webapp.example/") == true) {
                val token = "\"" + userInfo.authenticationToken + "\""
                val refreshToken = "\"" + userInfo.refreshToken + "\""
                val expires = "\"" + userInfo.expires + "\""
                val role = "\"$userRole\""
                // The four values are each wrapped in double quotes, so the script passes them to
                // BSWapp.token as string literals.
                val script = "BSWapp.token($token,$refreshToken,$expires,$role)"
                if (Timber.treeCount() > 0) Timber.d("script -- BSWapp.token(...)")
                view.evaluateJavascript(script, null)
            }

            // Hide and show requests are ignored while the recorded route is the facility event
            // form. This keeps the back navigation that onPageFinished turned on.
            if (methodParts[1].equals("hideBackButton") && !safetyEventFragment.currentWebPageRoute.equals(WebPageRoutes.FacilityEventForm.toString(), ignoreCase = true)) {
                safetyEventFragment.makeNavigation(false)
                if (Timber.treeCount() > 0) Timber.d("HandleJSCall -- hideBackButton")
            }
            if (methodParts[1].equals("showBackButton") && !safetyEventFragment.currentWebPageRoute.equals(WebPageRoutes.FacilityEventForm.toString(), ignoreCase = true)) {
                safetyEventFragment.makeNavigation(true)
            }

            // This needs a fourth part of the form "args=value". "valueSelected" sets the go-back
            // flag to false and "selectValueFromForm" sets it to true, and each then refreshes the
            // controls. Any other value does nothing.
            if (methodParts[1].equals("safetyEventNavigation") && jsData.size > 3) {
                val value = jsData[3]!!.split('=')
                when {
                    value[0].equals("args") -> when {
                        value[1].trim().equals("valueSelected") -> {
                            safetyEventFragment.setJSCallForGoBack(false)
                            safetyEventFragment.setNavigationControls()
                        }
                        value[1].trim().equals("selectValueFromForm") -> {
                            safetyEventFragment.setJSCallForGoBack(true)
                            safetyEventFragment.setNavigationControls()
                        }
                    }
                }
            }
            // Every bridge URL is consumed here, even when its method matches no case, so the
            // WebView never navigates to it.
            return true
        }
        return false
    }
}
