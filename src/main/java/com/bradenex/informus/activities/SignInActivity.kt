/*
 * Runs the sign-in screen: it takes a user name and password through a data-bound view model, or
 * fills them from stored credentials after a Reprint fingerprint match, then routes the user to
 * the next screen. The sign-in button, the keyboard action and a fingerprint success all end in
 * the same viewModel.authenticateUserAsync call. The view model reports back through
 * onBusyCompleted (routing) or onErrorMessageReceived (alert). AppSettings flags decide whether
 * the fingerprint button shows, whether scanning starts by itself and whether to offer enabling
 * fingerprint. The synthetic view references only resolve after bindViewModel has set the content
 * view.
 */
package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.BuildConfig
import com.bradenex.InformUs.R
import com.bradenex.informus.AppSettings
import com.bradenex.informus.MainApplication
import com.bradenex.informus.SecureStorage
import com.bradenex.informus.constants.UserRole
import com.bradenex.informus.databinding.ActivitySignInBinding
import com.bradenex.informus.extensions.sendGAEvent
import com.bradenex.informus.extensions.showAlertDialog
import com.bradenex.informus.extensions.showAlertDialogWithoutTitle
import com.bradenex.informus.timeout.InformUsIdleTimer
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.viewmodels.SignInViewModel
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint

import kotlinx.android.synthetic.main.activity_sign_in.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.run

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

/**
 * Listens to its own view model for busy-completed and error events, and owns one lazily built
 * fingerprint dialog that is reused across scans.
 */
class SignInActivity : BaseActivity<SignInViewModel>(), BaseViewModel.IBusyCompleted, BaseViewModel.IErrorMessageListener {

    /**
     * Built on the first initializeFingerprintDialog call and kept for the activity's lifetime; it
     * is dismissed, not discarded, when a scan stops.
     */
    private var fingerPrintDialog: MaterialDialog? = null

    /**
     * Child views of the dialog's custom view, looked up once and cached; they stay null until the
     * first scan starts.
     */
    private var fingerPrintIcon: ImageView? = null
    private var fingerPrintStatus: TextView? = null
    private var fingerPrintDesc: TextView? = null
    private var fingerPrintCancelBtn: TextView? = null

    /**
     * Pulls this activity's dependencies from the application-wide component.
     */
    override fun resolveComponent() {
        (this.application as MainApplication).informUsComponent.inject(this)
    }

    override fun resolveViewModel() {
        // ViewModelProviders scopes the view model to this activity, so the same instance survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignInViewModel::class.java)
    }

    override fun bindViewModel(viewModel: SignInViewModel) {
        // Inflating through data binding both sets the content view and yields the binding; views
        // referenced by id are only usable after this call.
        val binding = DataBindingUtil.setContentView<ActivitySignInBinding>(this, R.layout.activity_sign_in)
        binding.signInViewModel = viewModel
        // Error messages raised by the view model arrive in onErrorMessageReceived.
        binding.signInViewModel?.setOnErrorMessageListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the view model finishes authentication or attestation work, control returns in
        // onBusyCompleted.
        viewModel.setOnBusyCompletedListener(this)

        setClickHandlers()

        setPasswordKeyboardAction()

        // The button shows only when all three hold: sensor present, a previous login completed,
        // and the fingerprint preference on.
        if (Reprint.isHardwarePresent() && AppSettings.hasUserLoggedInBefore && AppSettings.shouldLogInWithFingerprint) {
            activity_login_fingerprint_button.visibility = View.VISIBLE
        } else {
            activity_login_fingerprint_button.visibility = View.GONE
        }

        // This condition checks the two settings but not the hardware, unlike the visibility check
        // above.
        if (shouldLogInWithFingerprint()) {
            startFingerprintScanning()
        } else {
            setEditTextFocus()
        }
        // Dev-flavor builds get a red sign-in button so they are easy to tell apart from release
        // builds.
        if (BuildConfig.FLAVOR == "dev") {
            activity_login_signin_button.setBackgroundColor(ContextCompat.getColor(this, R.color.red_color))
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the sensor listener and hides the dialog whenever the activity leaves the
        // foreground; scanning restarts only by a tap or a fresh onCreate.
        stopFingerprintScanning()
    }

    private fun setClickHandlers() {

        activity_login_signin_button.setOnClickListener {
            this@SignInActivity.onSignInButtonTapped()
        }

        activity_login_fingerprint_button.setOnClickListener {
            this@SignInActivity.onFingerprintButtonTapped()
        }
    }

    private fun setEditTextFocus() {
        // Worked cases: an empty name gives true, so the name field gets focus; a non-empty name
        // gives false, and a null name gives null == true, which is false, so the password field
        // gets focus in both.
        if (viewModel.userName.get()?.isEmpty() == true) {

            activity_login_userNameTextEdit.requestFocus()
        } else {

            activity_login_passwordTextEdit.requestFocus()
        }
    }

    private fun setPasswordKeyboardAction() {
        // The lambda's Boolean result tells the framework whether the editor action was consumed.
        activity_login_passwordTextEdit.setOnEditorActionListener { v, actionId, event ->

            signInIfSendAction(actionId)
        }
    }

    private fun signInIfSendAction(actionId: Int): Boolean {
        // Accepts either the app's own action id from resources or the standard GO action; any
        // other action returns false so the default handling still runs.
        return if ((actionId == resources.getInteger(R.integer.SIGN_IN_ACTION)) || (actionId == EditorInfo.IME_ACTION_GO)) {
            // Logging only happens when a Timber tree is planted, so nothing is logged otherwise.
            if (Timber.treeCount() > 0) {
                Timber.i("Keyboard SignIn/Go Button tapped")
            }
            viewModel.authenticateUserAsync()
            true
        } else {
            false
        }
    }

    private fun onSignInButtonTapped() {
        val ga_event_category = resources.getString(R.string.ga_event_Login)
        val ga_event_label = resources.getString(R.string.ga_event_Login)
        // The !! requires a non-null user name; a null value throws before authentication starts.
        val ga_event_action = viewModel.userName.get()!!
        this.sendGAEvent(ga_event_category, ga_event_label, ga_event_action, 2)
        viewModel.authenticateUserAsync()
    }

    private fun onFingerprintButtonTapped() {
        if (Timber.treeCount() > 0) {
            Timber.i("onFingerprintButtonTapped")
        }
        startFingerprintScanning()
    }

    override fun onErrorMessageReceived(errorMessage: String) {
        // Shows the view model's message with a single "Ok" button.
        this.showAlertDialogWithoutTitle(errorMessage, "Ok")
    }

    /**
     * Routing after a finished busy operation. On a device with a sensor, the first completed
     * login sees hasUserLoggedInBefore false and goes to EnableFingerprintActivity; later ones
     * route by userAction or role. The flag is read before the finally block sets it, so
     * reordering these steps would stop the prompt from ever showing.
     */
    override fun onBusyCompleted() {
        try {
            InformUsIdleTimer.startTimer()
            if (shouldAskToEnableFingerprint()) {
                startActivity(intentFor<EnableFingerprintActivity>().newTask().clearTask())
            } else {

                // When the view model's userAction flag is set, the staff path is taken without
                // looking at the role.
                if (viewModel.userAction) {
                    startNextStaffActivity()
                } else {
                    val user = (this@SignInActivity.application as MainApplication).informUsComponent.userManager.currentUser
                    if (Timber.treeCount() > 0) {
                        Timber.d(user.role)
                    }
                    // Roles are matched as strings, against the enum constants' toString values.
                    when (user.role) {
                        UserRole.PHYSICIAN.toString(),
                        UserRole.ENTERPRISE.toString(),
                        UserRole.FACILITY.toString() -> {
                            // Only an explicit false sends the user to the terms screen; any other
                            // value goes to PhysicianActivity.
                            if (user.acceptedAgreement == false) {
                                // newTask().clearTask() starts the target in a fresh task and
                                // removes this activity's task, so Back cannot return to sign-in.
                                startActivity(intentFor<TermsConditionsActivity>().newTask().clearTask())
                            } else {
                                startActivity(intentFor<PhysicianActivity>().newTask().clearTask())
                                finish()
                            }
                        }
                        UserRole.STAFF.toString() -> {
                            // Staff users are not navigated here; the view model's attestation
                            // call runs next and its completion comes back through the view
                            // model's listeners.
                            viewModel.doUserAttestationCallAsync()
                        }
                        else -> {
                            // Any other role shows an invalid-user alert with an empty title and
                            // leaves the user on this screen.
                            this@SignInActivity.showAlertDialog("", this@SignInActivity.getString(R.string.invalid_user))
                        }
                    }
                }
            }
        } finally {
            // Set even if routing throws, so the enable-fingerprint prompt is offered at most once
            // per device install.
            AppSettings.hasUserLoggedInBefore = true
        }
    }

    /**
     * The dialog is built or reset and shown before the sensor listener starts, so its views are
     * ready for any failure callback.
     */
    private fun startFingerprintScanning() {
        initializeFingerprintDialog()
        this.fingerPrintDialog?.show()

        Reprint.authenticate(object : AuthenticationListener {
            override fun onSuccess(moduleTag: Int) {
                // The block runs on the UI dispatcher, so the observable fields and the dialog are
                // changed on the main thread.
                async(UI) {
                    // The stored credentials are copied into the view model so authentication
                    // follows the same path as a typed sign-in.
                    viewModel.userName.set(SecureStorage.signedInUserName)
                    viewModel.password.set(SecureStorage.signedInUserPassword)
                    this@SignInActivity.fingerPrintDialog?.dismiss()
                    val ga_event_action = viewModel.userName.get()
                    // The analytics event is sent only when a name is available.
                    if (ga_event_action != null) {
                        val ga_event_category = this@SignInActivity.resources.getString(R.string.ga_event_LoginWithTouch)
                        val ga_event_label = this@SignInActivity.resources.getString(R.string.ga_event_LoginWithTouch)
                        this@SignInActivity.sendGAEvent(ga_event_category, ga_event_label, ga_event_action, 3)
                    }
                    // The UI coroutine suspends while authenticateUserAsync is invoked on a
                    // CommonPool thread.
                    run(CommonPool) {
                        viewModel.authenticateUserAsync()
                    }
                }
            }

            override fun onFailure(
                failureReason: AuthenticationFailureReason?,
                fatal: Boolean,
                errorMessage: CharSequence?,
                moduleTag: Int,
                errorCode: Int
            ) {
                // Failed and sensor-failed matches keep the dialog open with a "not recognized"
                // status so the user can try again. The remaining reasons, except NO_HARDWARE and
                // UNKNOWN, close the dialog, clear field focus and show an alert. A null reason
                // matches no branch and does nothing.
                when (failureReason) {
                    AuthenticationFailureReason.AUTHENTICATION_FAILED -> {
                        this@SignInActivity.setFingerprintDialogError()
                    }
                    AuthenticationFailureReason.NO_HARDWARE -> {
                        // Only hides the fingerprint button on the main screen.
                        this@SignInActivity.removeFingerPrintIcon()
                    }
                    AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED -> {
                        this@SignInActivity.handleNoFingerprintsRegistered()
                    }
                    AuthenticationFailureReason.LOCKED_OUT -> {
                        this@SignInActivity.handleFingerprintLockOutError()
                    }
                    AuthenticationFailureReason.TIMEOUT -> {
                        this@SignInActivity.handleTimeoutFingerprintError()
                    }
                    AuthenticationFailureReason.HARDWARE_UNAVAILABLE -> {
                        this@SignInActivity.handleHardwareUnavailableError()
                    }
                    AuthenticationFailureReason.UNKNOWN -> {
                        this@SignInActivity.handleUnexpectedFingerprintError(errorMessage)
                    }
                    AuthenticationFailureReason.SENSOR_FAILED -> {
                        this@SignInActivity.setFingerprintDialogError()
                    }
                }
            }
        })
    }

    private fun initializeFingerprintDialog() {
        // Each part is created only when still null, so repeated scans reuse the same dialog and
        // listeners.
        if (this.fingerPrintDialog == null) {
            this.fingerPrintDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_fingerprint_content, true)
                .autoDismiss(false)
                .cancelable(false)
                .build()
        }

        if (this.fingerPrintIcon == null) {
            // The cast to a non-null type throws if the view id is missing from the dialog layout.
            this.fingerPrintIcon = this.fingerPrintDialog?.customView?.findViewById<ImageView>(R.id.dialog_fingerprint_icon) as ImageView
        }

        if (this.fingerPrintStatus == null) {
            this.fingerPrintStatus = this.fingerPrintDialog?.customView?.findViewById<TextView>(R.id.dialog_fingerprint_status) as TextView
        }
        if (this.fingerPrintDesc == null) {
            this.fingerPrintDesc = this.fingerPrintDialog?.customView?.findViewById<TextView>(R.id.dialog_fingerprint_description) as TextView
            // The saved user name is formatted in once, when the description view is first looked
            // up; later changes to it do not update the text.
            this.fingerPrintDesc?.text =
            String.format(this.getString(R.string.informus_fingerprint_signin_desc), SecureStorage.savedUserName)
        }
        if (this.fingerPrintCancelBtn == null) {
            this.fingerPrintCancelBtn = this.fingerPrintDialog?.customView?.findViewById<Button>(R.id.dialog_fingerprint_cancel_button) as Button
            this.fingerPrintCancelBtn!!.setOnClickListener {
                this@SignInActivity.cancelAndSetFocus()
            }
        }

        // Runs on every call, so a "not recognized" status left from the previous scan is cleared
        // before the new one.
        resetFingerprintDialog()
    }

    private fun shouldAskToEnableFingerprint(): Boolean {
        // True only before the first completed login, and only when the sensor hardware is
        // present.
        return !AppSettings.hasUserLoggedInBefore && Reprint.isHardwarePresent()
    }

    private fun shouldLogInWithFingerprint(): Boolean {
        // Ignores hardware presence; both settings must be true.
        return AppSettings.shouldLogInWithFingerprint && AppSettings.hasUserLoggedInBefore
    }

    internal fun removeFingerPrintIcon() {
        activity_login_fingerprint_button.visibility = View.GONE
    }

    /**
     * Used by the dialog's cancel button: scanning stops and focus returns to whichever field
     * needs input next.
     */
    private fun cancelAndSetFocus() {
        stopFingerprintScanning()
        setEditTextFocus()
    }

    private fun stopFingerprintScanning() {
        Reprint.cancelAuthentication()
        this.fingerPrintDialog?.dismiss()
    }

    /**
     * Clears focus from both fields instead of moving it, for use before an alert is shown.
     */
    private fun cancelFingerprintDialog() {
        stopFingerprintScanning()
        activity_login_userNameTextEdit.clearFocus()
        activity_login_passwordTextEdit.clearFocus()
    }

    private fun resetFingerprintDialog() {
        // Puts the icon and status text back into their scanning state.
        this.fingerPrintIcon?.setImageResource(R.drawable.thumb_lp)
        this.fingerPrintStatus?.text = getString(R.string.informus_fingerprint_dialog_scanning)
    }

    internal fun setFingerprintDialogError() {
        this.fingerPrintStatus?.text = getString(R.string.informus_fingerprint_dialog_not_recognized)
    }

    internal fun handleFingerprintLockOutError() {
        cancelFingerprintDialog()

        val title = getString(R.string.informus_fingerprint_dialog_lockout_title)
        val message = getString(R.string.informus_fingerprint_dialog_lockout_message)
        this.showAlertDialog(title, message)
    }

    internal fun handleNoFingerprintsRegistered() {
        cancelFingerprintDialog()

        val title = getString(R.string.informus_enable_fingerprint_not_enrolled_title)
        val message = getString(R.string.informus_enable_fingerprint_not_enrolled)
        this.showAlertDialog(title, message)
    }

    /**
     * Unlike the other alert handlers, this one resets the dialog and keeps field focus. A null
     * sensor message is replaced with a placeholder for the log only; the user always sees the
     * generic resource message.
     */
    internal fun handleUnexpectedFingerprintError(fingerprintErrorMessage: CharSequence?) {
        stopFingerprintScanning()
        resetFingerprintDialog()

        val title = getString(R.string.informus_fingerprint_dialog_unexpected_error_title)
        val message = getString(R.string.informus_fingerprint_dialog_unexpected_error_message)

        val clarificationMessage = fingerprintErrorMessage ?: "<error message was null>"
        if (Timber.treeCount() > 0) {
            Timber.e("Unexpected Error Returned From Fingerprint Sensor = $clarificationMessage")
        }

        this.showAlertDialog(title, message)
    }

    internal fun handleTimeoutFingerprintError() {
        cancelFingerprintDialog()

        val title = getString(R.string.informus_fingerprint_dialog_timeout_error_title)
        val message = getString(R.string.informus_fingerprint_dialog_timeout_error_message)
        this.showAlertDialog(title, message)
    }

    internal fun handleHardwareUnavailableError() {
        cancelFingerprintDialog()

        val title = getString(R.string.informus_fingerprint_dialog_unavailable_title)
        val message = getString(R.string.informus_fingerprint_dialog_unavailable_message)
        this.showAlertDialog(title, message)
    }

    private fun startNextStaffActivity() {

        // Only an explicit false sends staff to the terms screen; otherwise they go to
        // StaffActivity in a fresh task.
        if ((this.application as MainApplication).informUsComponent.userManager.currentUser.acceptedAgreement == false) {
            startActivity(intentFor<TermsConditionsActivity>().newTask().clearTask())
        } else {
            startActivity(intentFor<StaffActivity>().newTask().clearTask())
        }
    }
}
