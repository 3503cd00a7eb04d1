/*
 * Shows pending and submitted feedback as two tabs over one WebView, loading a page whose address
 * is built from a string resource formatted with the current user's name and the app version.
 * onCreate reads the user from the application component, and onViewCreated then adds the tabs,
 * loads the pending page and attaches the WebView client. Tab selection and back navigation both
 * end in setModuleControls, which sets the host activity's header title, tab strip, bottom bar and
 * back arrow for the page shown. The host must be a PhysicianActivity, because several methods
 * cast to it.
 */
package com.bradenex.informus.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.bradenex.InformUs.R
import com.bradenex.informus.getAppVersionName
import com.bradenex.informus.MainApplication
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.constants.AppModule
import com.bradenex.informus.constants.WebPageRoutes
import com.bradenex.informus.extensions.sendGAScreenViewEvent
import com.bradenex.informus.logging.ScreenNameMap
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.webapi.PhysicianCaseWebViewClient

import kotlinx.android.synthetic.main.fragment_physician_case.view.*

import timber.log.Timber

/** Feedback / Case Management - Pending and Submitted Feedback tab fragment */
class PhysicianCaseFragment : Fragment() {

    /**
     * Set in onCreate and read by both URL builders and the WebView client; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userInfo: IInformUsUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the fragment to be attached: a null activity makes this cast of null to
        // MainApplication throw.
        this.userInfo = (this.activity?.application as MainApplication)
                .informUsComponent.userManager.currentUser
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //GA screenName logging
        val screenName: String = ScreenNameMap.getName(resources.getString(R.string.title_case_list))
        // Sent each time the view is created; skipped if the fragment has no activity.
        activity?.sendGAScreenViewEvent(screenName)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_physician_case, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps reach the layout through view!!, which is non-null from this callback on.
        setUpTabs()
        setUpWebView()
    }

    /**
     * Add tabs and listen for tab selection
     */
    private fun setUpTabs() {
        view!!.physician_case_tablayout.addTab(
                view!!.physician_case_tablayout.newTab().setText(R.string.tab_pending_feedback))
        view!!.physician_case_tablayout.addTab(
                view!!.physician_case_tablayout.newTab().setText(R.string.tab_submitted_feedback))
        // The listener is registered only after this, so the first tab's initial selection fires
        // no callback and the pending page has to be loaded here directly.
        loadPendingFeedback()
        view!!.physician_case_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting the current tab does nothing, so tapping it again does not reload the
            // page.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun setUpWebView() {
        val webView: WebView = this.view!!.physician_case_webview
        val webSettings: WebSettings = webView.settings
        //enable JavaScript execution on a WebView
        webSettings.javaScriptEnabled = true
        // The client is given the user and this fragment.
        webView.webViewClient = PhysicianCaseWebViewClient(userInfo, this)
    }

    /**
     * Handle tab's selection and load the matching page
     * @param tabPosition Position of the current tab to load
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        // Positions follow the order the tabs were added: 0 is pending and 1 is submitted. Any
        // other position is ignored.
        when (tabPosition) {
            0 -> loadPendingFeedback()
            1 -> loadSubmittedFeedback()
        }
    }

    //Show Pending feedback url
    private fun loadPendingFeedback() {
        val version = getAppVersionName(activity)
        val routeFormat = resources.getString(R.string.url_pending_feedback)
        // The user name and version fill the format's arguments in that order; with a format
        // "pending?u=%s&v=%s", user "jdoe" and version "2.1", the route is "pending?u=jdoe&v=2.1",
        // appended after "#/".
        val route : String = String.format(routeFormat, this.userInfo.userName,version)
        val urlToLoad  = "https://feedback.example/src/apps/output/release/#/${route}"
        // Logs only when at least one Timber tree is planted, so the URL string is not built
        // otherwise.
        if (Timber.treeCount() > 0) Timber.d("setUpWebView url--" + urlToLoad)
        loadWebView(urlToLoad)
        setModuleControls(AppModule.PendingFeedback)
    }

    //Show submitted feedback url
    private fun loadSubmittedFeedback() {
        // Same steps as loadPendingFeedback, using the submitted-feedback route format and module.
        val version = getAppVersionName(activity)
        val routeFormat = resources.getString(R.string.url_submitted_feedback)
        val route = String.format(routeFormat, this.userInfo.userName,version)
        val urlToLoad = "https://feedback.example/src/apps/output/release/#/${route}"
        if (Timber.treeCount() > 0) Timber.d("setUpWebView url--" + urlToLoad)
        loadWebView(urlToLoad)
        setModuleControls(AppModule.SubmittedFeedback)
    }

    private fun loadWebView(url: String) {
        // Passing true also clears disk-cached files, so each tab switch fetches its page again.
        view!!.physician_case_webview.clearCache(true)
        view!!.physician_case_webview.loadUrl(url)
    }

    /**
     * Set the header title and the tab, bottom bar and back arrow visibility for the given module
     */
    fun setModuleControls(appModule: AppModule) {
        // Throws ClassCastException if the host is any other activity.
        val currentActivity: PhysicianActivity = activity as PhysicianActivity

        when(appModule) {
            AppModule.PendingFeedback -> {
                if (Timber.treeCount() > 0) Timber.d(resources.getString(R.string.title_case_list))
                currentActivity.setHeaderTitle(resources.getString(R.string.title_case_list))
                setHeaderTabVisibility(true)
                currentActivity.setBottomNavBarVisibility(true)
                currentActivity.setHeaderBackArrowVisibility(false)
            }
            // Feedback and EditFeedback hide the tabs and bottom bar and show the back arrow; any
            // other AppModule value reaches the empty else branch and changes nothing.
            AppModule.Feedback -> {
                if (Timber.treeCount() > 0) Timber.d(resources.getString(R.string.title_feedback))
                currentActivity.setHeaderTitle(resources.getString(R.string.title_feedback))
                setHeaderTabVisibility(false)
                currentActivity.setBottomNavBarVisibility(false)
                currentActivity.setHeaderBackArrowVisibility(true)
            }
            AppModule.EditFeedback -> {
                if (Timber.treeCount() > 0) Timber.d(resources.getString(R.string.title_edit_feedback))
                currentActivity.setHeaderTitle(resources.getString(R.string.title_edit_feedback))
                setHeaderTabVisibility(false)
                currentActivity.setBottomNavBarVisibility(false)
                currentActivity.setHeaderBackArrowVisibility(true)
            }
            AppModule.SubmittedFeedback -> {
                if (Timber.treeCount() > 0) Timber.d(resources.getString(R.string.tab_submitted_feedback))
                currentActivity.setHeaderTitle(resources.getString(R.string.tab_submitted_feedback))
                setHeaderTabVisibility(true)
                currentActivity.setBottomNavBarVisibility(true)
                currentActivity.setHeaderBackArrowVisibility(false)
            }
            else -> {
            }
        }
    }

    private fun setHeaderTabVisibility(isVisible: Boolean) {
        if(isVisible) {
            view!!.physician_case_tablayout.visibility = View.VISIBLE
        }else {
            // GONE also removes the tab strip's space from the layout, unlike INVISIBLE.
            view!!.physician_case_tablayout.visibility = View.GONE
        }
    }

    /**
     * Set back button navigation availability
     */
    fun makeNavigation(enable: Boolean){
        // Only toggles the header back arrow; the WebView's history is not touched.
        val currentActivity: PhysicianActivity = activity as PhysicianActivity
        if(enable)
            currentActivity.setHeaderBackArrowVisibility(true)
        else
            currentActivity.setHeaderBackArrowVisibility(false)
    }

    /**
     * Method used to go back to previous link/route/page
     * @return true if has any routes history, false otherwise
     */
    fun canGoBack (): Boolean {
        // Despite the name, this navigates back when history exists; false lets the caller handle
        // the back press itself.
        return goBack(view!!.physician_case_webview)
    }

    /**
     * Navigate to previous page on webview
     * @return true if has any routes history, false otherwise
     */
    private fun goBack(webView: WebView): Boolean {
        var canExecute: Boolean = true
        if (webView.canGoBack()) {
            // goBack() completes later, so the page gone back to is read from the history first.
            val url = webView.copyBackForwardList().run { getItemAtIndex(currentIndex - 1).originalUrl }
            webView.goBack()
            val lastIndexSlash = url.lastIndexOf('/') + 1
            val previousUrl = url.substring(lastIndexSlash)
            val previousUrlParts = previousUrl.split('?')
            val previousRoute = previousUrlParts[0]
            // The comparison ignores case; a route that is neither list page leaves the header
            // controls unchanged.
            if (previousRoute.equals(WebPageRoutes.SubmittedCaseList.toString(), true))
                setModuleControls(AppModule.SubmittedFeedback)
            else if (previousRoute.equals(WebPageRoutes.PendingCaseList.toString(), true))
                setModuleControls(AppModule.PendingFeedback)
        } else {
                // Empty back history: nothing is navigated and false is returned.
                canExecute = false
        }

        return canExecute
    }
}
