/*
 * Gives each screen a shared lifecycle, with its view model and a progress dialog that follows
 * that view model's isBusy flag. On creation, subclass hooks resolve dependencies and the view
 * model and bind it, and then a busy listener is attached. onDestroy detaches that same listener.
 * Every user interaction resets the idle timer. On resume after the app was in the background, a
 * user who is not logged in is sent to the sign-in screen with a fresh task. Subclasses must
 * assign viewModel in resolveViewModel, because bindViewModel and the busy listener read it
 * straight after.
 */
package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.databinding.Observable
import android.databinding.ObservableBoolean
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.bradenex.InformUs.BR
import com.bradenex.informus.MainApplication
import com.bradenex.informus.extensions.enableScreenshots
import com.bradenex.informus.extensions.isValid
import com.bradenex.informus.timeout.InformUsIdleTimer
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.views.ProgressIndicatorDialog

import kotlin.properties.Delegates

import org.jetbrains.anko.internals.AnkoInternals

/**
 * T ties viewModel and bindViewModel to the subclass's own view model type.
 */
abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    private lateinit var mainApp: MainApplication
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Reset the idle timer whenever the user interacts with the activity
    override fun onUserInteraction() {
        super.onUserInteraction()
        InformUsIdleTimer.resetTimer()
    }

    protected var progressDialogTitle: String by Delegates.observable(initialValue = "", onChange =
    { _, _, _ ->
    })

    protected var progressDialogContent: String by Delegates.observable("", { _, _, _ -> })

    /**
     * This first instance only gives the field a value; listenToIsBusyProperty replaces it during
     * onCreate.
     */
    private var isBusyChangedCallback: IsBusyChangedCallback = IsBusyChangedCallback(progressDialogTitle, progressDialogContent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept for showLoginIfLoggedOut, which reads the user manager from the application's
        // component.
        mainApp = (application as MainApplication)

        enableScreenshots(true) // remove this line of code to prevent screenshots in the activity

        // The hooks run in this order, so resolveViewModel can use what resolveComponent prepares,
        // and viewModel is set before bindViewModel and the listener read it.
        resolveComponent()
        resolveViewModel()
        bindViewModel(viewModel)
        listenToIsBusyProperty()
    }

    private fun listenToIsBusyProperty() {
        // Each activity instance gets its own callback, and onDestroy removes this same instance.
        isBusyChangedCallback = IsBusyChangedCallback(progressDialogTitle, progressDialogContent)
        viewModel.isBusy.addOnPropertyChangedCallback(isBusyChangedCallback)
    }

    override fun onDestroy() {
        // The view model outlives an activity recreated on rotation; this activity's callback goes with it.
        viewModel.isBusy.removeOnPropertyChangedCallback(isBusyChangedCallback)
        super.onDestroy()
    }

    abstract fun resolveComponent()
    abstract fun resolveViewModel()
    abstract fun bindViewModel(viewModel: T)

    /**
     * Set by the subclass in resolveViewModel; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: T

    class IsBusyChangedCallback(private var progressDialogTitle: String,
                                private var progressDialogContent: String
    ) : Observable.OnPropertyChangedCallback() {

        /**
         * Created on the first change that finds a valid current activity, then reused for every
         * later show and dismiss.
         */
        private var progressDialog: ProgressIndicatorDialog? = null

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            if (isBusyProperty(sender, propertyId)) {
                showOrDismissProgressDialog(sender as ObservableBoolean)
            }
        }

        // ObservableBoolean reports its changes with property id BR._all
        private fun isBusyProperty(sender: Observable?, propertyId: Int)
                : Boolean {
            return sender is ObservableBoolean && propertyId == BR._all
        }

        private fun showOrDismissProgressDialog(sender: ObservableBoolean) {

            // If the current activity is not valid, no dialog is made, and the safe calls below
            // skip show and dismiss until a later change creates one.
            if (progressDialog == null && MainApplication.currentActivity.isValid()) {
                progressDialog = ProgressIndicatorDialog(MainApplication.currentActivity!!)
            }

            if (sender.get()) {
                progressDialog?.show()
            } else {
                progressDialog?.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home/up button behaves like the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // check to see if we've timed out and need to log back in
        super.onResume()

        // The background flag lives on the application, so every activity reads and clears the
        // same value.
        val application = applicationContext as MainApplication

        // if we were in the background
        //   AND not currently at the login
        // go directly to the login
        if (application.wasAppInBackground.and(this !is SignInActivity)) {
            showLoginIfLoggedOut()
        }

        // Cleared on every resume, so the login check runs only on the first resume after a return
        // from the background.
        application.wasAppInBackground = false
    }

    private fun showLoginIfLoggedOut() {
        val isLoggedIn = mainApp.informUsComponent.userManager.currentUser.isUserLoggedIn
        if (!isLoggedIn) {
            // NEW_TASK together with CLEAR_TASK empties the back stack, so back from sign-in
            // cannot return here, and finish also ends this activity.
            val loginIntent = AnkoInternals.createIntent(this, SignInActivity::class.java, emptyArray())
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(loginIntent)
            finish()
        }
    }
}
