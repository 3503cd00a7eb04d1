/*
 * Shows the safety-event web app in a WebView for the signed-in user and keeps the host activity's
 * header and bottom bar in step with the page shown. onCreate reads the user and role and casts
 * the host to StaffActivity or PhysicianActivity; onViewCreated then sets up the WebView, loads
 * the start page and makes the header home button reload it. The WebView client is handed this
 * fragment. The shared state isJSCallForGoBack and currentWebPageRoute decides both which controls
 * setNavigationControls shows and how canGoBack handles a back press.
 */
package com.bradenex.informus.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import com.bradenex.InformUs.R
import com.bradenex.informus.getAccessTokenHeader
import com.bradenex.informus.getAppVersionName
import com.bradenex.informus.MainApplication
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.constants.UserRole
import com.bradenex.informus.constants.WebPageRoutes
import com.bradenex.informus.extensions.sendGAScreenViewEvent
import com.bradenex.informus.logging.ScreenNameMap
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.webapi.SafetyEventWebViewClient

import timber.log.Timber

class SafetyEventFragment : Fragment() {

    /**
     * Set in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var userInfo: IInformUsUser
    /**
     * Route name without query, compared case-insensitively with FacilityEventForm; it starts
     * empty, which counts as not being on that form.
     */
    var currentWebPageRoute: String = ""
    /**
     * True only for the STAFF role and picks which host field is used; the other host field is
     * never initialized and would throw if touched.
     */
    private var isSafetyRole: Boolean = false
    private var userRole: String = ""
    /**
     * When true, the next back press runs the page's go-back script instead of WebView history;
     * canGoBack clears it after one use.
     */
    private var isJSCallForGoBack: Boolean = false

    private lateinit var staffActivity: StaffActivity
    private lateinit var physicianActivity: PhysicianActivity

    fun setJSCallForGoBack(isJSCallForGoBack: Boolean) {
        this.isJSCallForGoBack = isJSCallForGoBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be attached, because a null activity makes this non-null cast throw.
        userInfo = (activity?.application as MainApplication).informUsComponent.userManager.currentUser

        // Any role other than STAFF takes the physician branch, so the host must then be a
        // PhysicianActivity or the cast throws ClassCastException.
        if (userInfo.role == UserRole.STAFF.toString()) {
            isSafetyRole = true
            userRole = UserRole.STAFF.toString()

            staffActivity = activity as StaffActivity
        }else {
            isSafetyRole = false
            userRole = UserRole.PHYSICIAN.toString()

            physicianActivity = activity as PhysicianActivity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sends a screen-view event each time the view is created, not once per fragment.
        val screenName = ScreenNameMap.getName(resources.getString(R.string.title_safety_event))
        activity?.sendGAScreenViewEvent(screenName)

        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_safety_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run here and not in onCreateView, since setUpWebView reads view!! and that is null
        // until onCreateView has returned.
        setUpWebView()

        //register home button click event listener
        if (isSafetyRole)
            // The home button reloads the start page and discards in-page navigation; the !!
            // throws if the header layout lacks this id.
            staffActivity.findViewById<ImageView>(R.id.activity_staff_header_home)!!.setOnClickListener { loadSafetyEvent() }
        else
            physicianActivity.findViewById<ImageView>(R.id.activity_physician_header_home)!!.setOnClickListener { loadSafetyEvent() }
    }

    private fun setUpWebView() {
        val webSettings = view!!.findViewById<WebView>(R.id.safety_event_webview)!!.settings
        // JavaScript is needed both by the web app and by evaluateJavascript in canGoBack.
        webSettings.javaScriptEnabled = true

        view!!.findViewById<WebView>(R.id.safety_event_webview)!!.webViewClient = SafetyEventWebViewClient(userInfo, userRole, this)

        loadSafetyEvent()
    }

    private fun loadSafetyEvent() {
        val version = getAppVersionName(activity)
        // The format resource is filled with the user name first and the app version second, so
        // its placeholders must follow that order.
        var url = StringBuilder().append("https://webapp.example/src/apps/output/release/#/")
                .append(String.format(resources.getString(R.string.url_safety_event), userInfo.userName, version))
                .toString()

        // Builds the log text only when a Timber tree is planted.
        if (Timber.treeCount() > 0 )
            Timber.d("setUpWebView url--" + url)

        loadWebView(url)
    }

    private fun loadWebView(url: String) {
        // clearCache(true) also removes disk-cached files, so each load is fetched fresh.
        view!!.findViewById<WebView>(R.id.safety_event_webview)!!.run { clearCache(true) }

        // The header goes only with this request; a null authentication token throws here.
        view!!.findViewById<WebView>(R.id.safety_event_webview)!!.loadUrl(url, getAccessTokenHeader(userInfo.authenticationToken!!))
    }

    /**
     * Only the back arrow changes, and its visibility simply equals enable.
     */
    fun makeNavigation(enable: Boolean) {
        if (enable) {
            if (isSafetyRole) {
                staffActivity.setHeaderBackArrowVisibility(true)
            } else {
                physicianActivity.setHeaderBackArrowVisibility(true)
            }

        } else {
            if (isSafetyRole) {
                staffActivity.setHeaderBackArrowVisibility(false)
            } else {
                physicianActivity.setHeaderBackArrowVisibility(false)
            }
        }
    }

    /**
     * Picks one of three layouts: script-driven back hides home and shows back, any route other
     * than the form shows home and back, and the form shows only the bottom bar.
     */
    fun setNavigationControls() {
        //set navigation controls after JS handle
        if (isJSCallForGoBack) {
            if (isSafetyRole) {
                staffActivity.setHeaderHomeVisibility(false)
                staffActivity.setBottomNavBarVisibility(false)
                staffActivity.setHeaderBackArrowVisibility(true)
            } else {
                physicianActivity.setHeaderHomeVisibility(false)
                physicianActivity.setBottomNavBarVisibility(false)
                physicianActivity.setHeaderBackArrowVisibility(true)
            }

        } else if (!currentWebPageRoute.equals(WebPageRoutes.FacilityEventForm.toString(), ignoreCase = true)) {
            if (isSafetyRole) {
                staffActivity.setHeaderHomeVisibility(true)
                staffActivity.setBottomNavBarVisibility(false)
                staffActivity.setHeaderBackArrowVisibility(true)
            } else {
                physicianActivity.setHeaderHomeVisibility(true)
                physicianActivity.setBottomNavBarVisibility(false)
                physicianActivity.setHeaderBackArrowVisibility(true)
            }
        } else {
            if (isSafetyRole) {
                staffActivity.setHeaderHomeVisibility(false)
                staffActivity.setBottomNavBarVisibility(true)
                staffActivity.setHeaderBackArrowVisibility(false)
            } else {
                physicianActivity.setHeaderHomeVisibility(false)
                physicianActivity.setBottomNavBarVisibility(true)
                physicianActivity.setHeaderBackArrowVisibility(false)
            }
        }
    }

    fun canGoBack(): Boolean {
        //call JS function, if it is false, allow user to back in navigation
        if (isJSCallForGoBack) {
            // The script resource is filled with the current route; the null callback means its
            // result is ignored.
            val safetyEventHistoryScript = String.format(resources.getString(R.string.script_safety_event_goback), currentWebPageRoute)
            view!!.findViewById<WebView>(R.id.safety_event_webview)!!.evaluateJavascript(safetyEventHistoryScript, null)
            // Cleared so that only one back press goes to the script; later presses use WebView
            // history until the flag is set again.
            isJSCallForGoBack = false

            if (isSafetyRole) {
                staffActivity.setHeaderHomeVisibility(true)
            } else {
                physicianActivity.setHeaderHomeVisibility(true)
            }
        } else {
            // With no history, false is returned so the back press is not consumed here.
            if (view!!.findViewById<WebView>(R.id.safety_event_webview)!!.canGoBack()) {
                // goBack() completes later, so the page gone back to is read from the history first.
                var url: String = view!!.findViewById<WebView>(R.id.safety_event_webview)!!.copyBackForwardList().run { getItemAtIndex(currentIndex - 1).originalUrl }
                view!!.findViewById<WebView>(R.id.safety_event_webview)!!.goBack()

                // The route is the text after the last '/', e.g. ".../#/FacilityEventForm?id=3"
                // gives "FacilityEventForm?id=3".
                currentWebPageRoute = url.substring(url.lastIndexOf('/') + 1)

                // handle query parameter
                if (currentWebPageRoute.contains('?')) {
                    // Keeps only the part before '?', so "FacilityEventForm?id=3" becomes
                    // "FacilityEventForm".
                    currentWebPageRoute = currentWebPageRoute.split('?').get(0)
                }

            } else {
                return false
            }
        }

        // Runs after either branch; in the script branch the route is still the one in place when
        // back was pressed, and landing on the form restores the bottom bar.
        if (currentWebPageRoute.equals(WebPageRoutes.FacilityEventForm.toString(), ignoreCase = true)) {
            if (isSafetyRole) {
                staffActivity.setHeaderHomeVisibility(false)
                staffActivity.setBottomNavBarVisibility(true)
                staffActivity.setHeaderBackArrowVisibility(false)
            } else {
                physicianActivity.setHeaderHomeVisibility(false)
                physicianActivity.setBottomNavBarVisibility(true)
                physicianActivity.setHeaderBackArrowVisibility(false)
            }
        }

        // True means the back press was handled inside the web content.
        return true
    }
}
