package com.bradenex.informus.webapi

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bradenex.informus.constants.AppModule
import com.bradenex.informus.constants.WebPageRoutes
import com.bradenex.informus.fragments.PhysicianCaseFragment
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.parseEncodedURL
import com.bradenex.informus.views.ProgressIndicatorDialog

import timber.log.Timber

/**
 * Custom WebViewClient for the PhysicianCaseFragment to handle JavaScript call backs
 * and progress indicator.
 * Implements onPageStarted and onPageFinished events to show and hide
 * progress indicator UI.
 */
class PhysicianCaseWebViewClient(private var userInfo: IInformUsUser, private val physicianCaseFragment: PhysicianCaseFragment)
    : WebViewClient() {
    private val progressDialog = ProgressIndicatorDialog(physicianCaseFragment.activity!!)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        if (Timber.treeCount() > 0) Timber.d("onPageStarted")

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
     * Hides the progress indicator and updates the fragment controls for the loaded page route.
     *
     * @param view Instance of the WebView.
     * @param url Provides requested URL to be loaded in the WebView.
     */
    override fun onPageFinished(view: WebView?, url: String) {
        super.onPageFinished(view, url)

        if (Timber.treeCount() > 0) Timber.d("onPageFinished")
        progressDialog.dismiss()

        val lastString = url.substring(url.lastIndexOf('/') + 1)
        if (Timber.treeCount() > 0) Timber.d("url-$url lastString $lastString")

        if (lastString.equals(WebPageRoutes.SubmitFeedback.toString(), ignoreCase = true)) {
            //Feedback Submission Action
            physicianCaseFragment.setModuleControls(AppModule.Feedback)
        }
        else if (lastString.equals(WebPageRoutes.EditSubmittedFeedback.toString(), ignoreCase = true)) {
            //Submitted Feedback Edit Action
            physicianCaseFragment.setModuleControls(AppModule.EditFeedback)
        }
        else if(lastString.equals(WebPageRoutes.PendingCaseList.toString(), ignoreCase = true)) {
            physicianCaseFragment.makeNavigation(true)
            physicianCaseFragment.setModuleControls(AppModule.PendingFeedback)
        }
        else if(lastString.equals(WebPageRoutes.SubmittedCaseList.toString(), ignoreCase = true)) {
            physicianCaseFragment.makeNavigation(true)
            physicianCaseFragment.setModuleControls(AppModule.SubmittedFeedback)
        }
    }

    /**
     * Handles JavaScript calls.
     */
    private fun handleJSCall(view: WebView, url: String): Boolean {
        val jsData = parseEncodedURL(url)
        if (jsData != null && jsData.size > 1) {
            val methodParts = jsData[0]!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (TextUtils.equals(methodParts[1], "hideBackButton")) {
                physicianCaseFragment.makeNavigation(false)
                if (Timber.treeCount() > 0) Timber.d("HandleJSCall -- hideBackButton")
            }

            // The tokens go only to the app's own feedback pages, not to a page that a link has reached.
            if (TextUtils.equals(methodParts[1], "getToken") && view.url?.startsWith("https://feedback.example/") == true) {
                val token = "\"" + userInfo.authenticationToken + "\""
                val refresh = "\"" + userInfo.refreshToken + "\""
                val expires = "\"" + userInfo.expires + "\""
                val script = "BSWapp.token($token,$refresh,$expires)"
                if (Timber.treeCount() > 0) Timber.d("script -- BSWapp.token(...)")
                view.evaluateJavascript(script, null)
            }

            return true
        }
        return false
    }
}
