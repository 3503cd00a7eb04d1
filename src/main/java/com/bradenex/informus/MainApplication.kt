/*
 * Sets up process-wide services when the app starts and watches every activity through lifecycle
 * callbacks. onCreate runs its steps in a fixed order: settings come first, because the analytics
 * and Crashlytics steps read AppSettings.installationId. Each created activity sends an analytics
 * screen view through one lazily built, cached tracker. Each resumed activity other than the
 * splash and sign-in screens is finished while no user is logged in. A logout broadcast receiver
 * is registered in onCreate and unregistered in onTerminate.
 */
package com.bradenex.informus

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.bradenex.InformUs.R
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.SplashScreenActivity
import com.bradenex.informus.di.DaggerIInformUsComponent
import com.bradenex.informus.di.IInformUsComponent
import com.bradenex.informus.logging.CrashlyticsTree
import com.bradenex.informus.logging.CustomScreenNameInstance
import com.bradenex.informus.logging.ReleaseTree
import com.bradenex.informus.logging.ScreenNameMap
import com.bradenex.informus.receivers.LogoutBroadcastReceiver
import com.crashlytics.android.Crashlytics
import com.github.ajalt.reprint.core.Reprint
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import timber.log.Timber

/**
 * Android Application
 */
class MainApplication : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApplication
            private set
        /**
         * Holds the last activity passed to onActivityCreated, onActivityStarted or
         * onActivityResumed.
         */
        var currentActivity: Activity? = null
            private set
    }

    /**
     * Google Analytics
     */
    private lateinit var googleAnalytics: GoogleAnalytics
    /**
     * Filled by buildTracker on first use and returned on every later getDefaultTracker call.
     */
    private var gaTracker: Tracker? = null

    /**
     * Inform Us Dependency Injection Component
     */
    private lateinit var _informUsComponent: IInformUsComponent
    /**
     * The backing field is assigned in onCreate, which runs before any activity callback reads it
     * in onActivityResumed.
     */
    val informUsComponent: IInformUsComponent
        get() = _informUsComponent

    /**
     * App background Flag
     */
    var wasAppInBackground = false

    /**
     * Global Receivers
     */
    private val logoutBroadcastReceiver = LogoutBroadcastReceiver()

    /**
     * Application Initialization
     */
    override fun onCreate() {
        super.onCreate()
        // Published before the remaining setup steps, so code they trigger can already reach the
        // application through instance.
        instance = this

        // Initialize AppSettings for low level app style settings
        AppSettings.initialize(this)

        // Initialize Google Analytics
        initGoogleAnalytics()

        // Initialize plant logging trees
        plantLoggingTrees()

        // Set User Identifier for Crashlytics
        Crashlytics.setUserIdentifier(AppSettings.installationId)

        // Activity Lifecycle callback Registration
        registerActivityLifecycleCallbacks(this)

        // Logout and Timeout global event Registration
        registerLogoutAndTimeoutEvents()

        // Initialize Dagger Component
        _informUsComponent = DaggerIInformUsComponent.builder().build()

        // Reprint Library initialization
        Reprint.initialize(this)
    }

    /**
     * Initialize Google Analytics
     */
    private fun initGoogleAnalytics() {
        googleAnalytics = GoogleAnalytics.getInstance(this)

        // Hits are batched locally and dispatched at the interval given by the
        // AppDispatchIntervals resource.
        googleAnalytics.setLocalDispatchPeriod(resources.getInteger(R.integer.AppDispatchIntervals))
        // This first call builds and caches the tracker; later calls, including the screen views,
        // reuse the same one.
        val tracker = getDefaultTracker()
        tracker.enableExceptionReporting(false)
        tracker.enableAdvertisingIdCollection(false)
        tracker.enableAutoActivityTracking(true)
        // Ties every hit to the installation id, the same value given to Crashlytics as the user
        // identifier.
        tracker.set("&uid", AppSettings.installationId)

        // Sends one launch event per process start. Its label is device name plus OS version, for
        // example Google Pixel 7 13(API {33}).
        tracker.send(
            HitBuilders.EventBuilder()
                .setCategory(resources.getString(R.string.ga_event_Launch))
                .setAction(resources.getString(R.string.ga_event_AppLaunched))
                .setLabel(getDeviceName() + " " + getDeviceOSVersion())
                .setValue(1)
                .build()
        )
    }

    /**
     * Locks on the application instance, so two threads cannot both see a null tracker and each
     * build one.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        return gaTracker ?: buildTracker()
    }

    private fun buildTracker(): Tracker {
        // The tracker uses the ga_trackingId string resource and gets an app version only when
        // that version is non-empty.
        val analytics = googleAnalytics.newTracker(getString(R.string.ga_trackingId))

        val appVersion = getSemanticAppVersion()
        if (appVersion.isNotEmpty()) {
            analytics.setAppVersion(appVersion)
        }
        gaTracker = analytics
        return analytics
    }

    private fun getSemanticAppVersion(): String {
        var result = ""
        try {
            val version = "1.3"
            // Splitting 1.3 gives [1, 3]; take(3) keeps both parts, and joining returns 1.3.
            result = version.split(".").take(3).joinToString(".")
        } catch (e: PackageManager.NameNotFoundException) {
            // Logs only when at least one Timber tree is planted.
            if (Timber.treeCount() > 0) Timber.e("GetVersionName Failed" + e.localizedMessage)
        }
        return result
    }

    /**
     * Plant Logging Trees
     */
    private fun plantLoggingTrees() {
        val crashlyticsTree: Timber.Tree = CrashlyticsTree()
        // Every Timber call is passed to each planted tree, so logs reach both this tree and the
        // release tree.
        Timber.plant(crashlyticsTree)

        Log.i("Log", "Planting release tree")
        Timber.plant(ReleaseTree())

        Log.i("Log", "Planting testfairy tree to send details like full network requests")
    }

    /**
     * Application termination event
     */
    override fun onTerminate() {
        super.onTerminate()
        if (Timber.treeCount() > 0) Timber.d("Application::onTerminate")
        // Undoes the callback and receiver registrations made in onCreate.
        unregisterActivityLifecycleCallbacks(this)
        unregisterLogoutAndTimeoutEvents()
    }

    /**
     * Activity Lifecycle Callbacks
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityCreated")
        currentActivity = activity

        // register screen events for analytics
        var screenName = activity.javaClass.simpleName
        if (activity is CustomScreenNameInstance) {
            // A CustomScreenNameInstance may supply its own name; a null return falls back to the
            // class's simple name.
            screenName = activity.getCustomScreenName() ?: screenName
        }
        // The chosen name goes through ScreenNameMap before it is sent, and the log line shows
        // both forms.
        val mappedScreenName = ScreenNameMap.getName(screenName)
        if (Timber.treeCount() > 0) Timber.d(screenName + " onActivityCreated - " + mappedScreenName)

        val tracker = getDefaultTracker()
        // The screen name is set on the shared tracker before the screen view is built, so the hit
        // carries that name.
        tracker.setScreenName(mappedScreenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    override fun onActivityResumed(activity: Activity) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityResumed")
        currentActivity = activity

        // Splash and sign-in are exempt; any other activity resumed with no logged-in user is
        // finished at once.
        if (!informUsComponent.userManager.currentUser.isUserLoggedIn &&
            activity !is SplashScreenActivity &&
            activity !is SignInActivity
        ) {
            activity.finish()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityStarted")
        currentActivity = activity
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_UI_HIDDEN and the higher levels mean the UI is no longer visible; nothing in
        // this class resets the flag.
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            this.wasAppInBackground = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityDestroyed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityStopped")
    }

    override fun onActivityPaused(activity: Activity) {
        if (Timber.treeCount() > 0) Timber.d(activity.localClassName + " onActivityPaused")
    }

    /**
     * Register Logout & Timeout events
     */
    private fun registerLogoutAndTimeoutEvents() {
        // Listens for broadcasts with the action com.bradenex.informus.logout, for as long as the
        // application stays registered.
        val filter =
            IntentFilter("com.bradenex.informus.logout")
        this.registerReceiver(logoutBroadcastReceiver, filter)
    }

    /**
     * Unregister Logout & Timeout
     */
    private fun unregisterLogoutAndTimeoutEvents() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call relies on the registration made in onCreate.
        this.unregisterReceiver(logoutBroadcastReceiver)
    }
}
