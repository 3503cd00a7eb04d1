/*
 * Runs the sign-in screen. It holds the bound username, password and remember-username fields,
 * validates them, and calls the authentication service on a background pool while the busy flag is
 * raised. On success it writes credentials and tokens to SecureStorage, replaces the user
 * manager's current user, saves the remember-me choice and notifies the busy-completed listener;
 * on failure it shows an alert. A second flow fetches attestation text for the current user, shows
 * it in a Continue/Cancel dialog and reports the choice as an action. userAction turns true only
 * when Continue was chosen and the server replies "Action Saved".
 */
package com.bradenex.informus.viewmodels

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import com.bradenex.InformUs.R
import com.bradenex.informus.AppSettings
import com.bradenex.informus.MainApplication
import com.bradenex.informus.SecureStorage
import com.bradenex.informus.app.IInformUsResources
import com.bradenex.informus.enum_.ActionCode
import com.bradenex.informus.extensions.getCurrentDateTime
import com.bradenex.informus.models.authentication.AddActionUser
import com.bradenex.informus.models.authentication.AuthenticateUserResponse
import com.bradenex.informus.models.authentication.IUserManager
import com.bradenex.informus.models.authentication.InformUsUser
import com.bradenex.informus.models.userAttestation.GetUserAttestationResponse
import com.bradenex.informus.validators.IAuthenticationValidator
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService
import com.bradenex.informus.webapi.IInformUsHealthAuthService
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL
import timber.log.Timber
import java.util.Date

class SignInViewModel (internal val appResources: IInformUsResources,
                       private val informUsHealthAuthService: IInformUsHealthAuthService,
                       private val authenticationValidator: IAuthenticationValidator,
                       private val informUsGetUserAttestationService : IInformUsGetUserAttestationService,
                       private var userManager: IUserManager
): BaseViewModel() {

    val userName : ObservableField<String>
    val password : ObservableField<String>
    val shouldSaveUserName : ObservableBoolean
    /**
     * Remembers which attestation button was pressed last, so that onAddActionCompleted can tell a
     * Continue reply from a Cancel reply.
     */
    private var onContinueButton: Boolean
    /**
     * Readable outside the class but only set here, in onAddActionCompleted; nothing in this class
     * resets it to false.
     */
    var userAction: Boolean
        private set

    init {
        userAction = false
        onContinueButton = false
        // The non-null assertion throws during construction if no activity is current.
        val context = MainApplication.currentActivity!!.applicationContext
        //TODO take out these two lines below.  Initialization should happen at app startup
        AppSettings.initialize(context)
        // Both stores must be initialized before retrievedSavedUsername reads them on the next
        // line, so this order cannot be swapped.
        SecureStorage.initialize(context)
        userName = ObservableField(retrievedSavedUsername())
        password = ObservableField("")
        shouldSaveUserName = ObservableBoolean(AppSettings.shouldSaveUserName)
    }

    /**
     * Public entry point for sign-in; the Deferred returned by doAuthenticateCallAsync is
     * discarded, so results arrive only through the listeners and the busy flag.
     */
    fun authenticateUserAsync() {
        if (Timber.treeCount() > 0) { Timber.d("authenticateUserAsync") }

        // Only if all input fields passed validation should we attempt to authenticate
        if (!areAllFieldsValid()) {
            if (Timber.treeCount() > 0) { Timber.d("Error message: You must enter a username and password") }
            // Invalid input is reported through the error listener rather than an alert dialog,
            // and no network call is made.
            errorMessageListener.onErrorMessageReceived(appResources.getString(R.string.empty_user_password_msg))

        } else {
            doAuthenticateCallAsync()
        }
    }

    /**
     * The outer block runs on the UI context, so isBusy and onAuthenticationCompleted are touched
     * on the main thread, while the inner block runs the blocking service call on POOL. Any
     * exception, including a failed non-null assertion in authenticateUser, is logged, passed to
     * handleOnError and shown as the generic login-failed alert; the finally block clears busy on
     * every path.
     */
    private fun doAuthenticateCallAsync(): Deferred<Unit> = async(UI) {
        isBusy.set(true)
        try {
            val response = async(POOL){ authenticateUser() }.await()
            onAuthenticationCompleted(response)
        }catch(e: Exception) {
            //TODO Move this logging to handleonexception function
            if (Timber.treeCount() > 0) { Timber.e(e.message.toString()) }
            if (Timber.treeCount() > 0) { Timber.e("busyTask Error:" + e.localizedMessage) }
            handleOnError(e)
            showAlertDialog(appResources.getString(R.string.informus_login_failed_title), appResources.getString(R.string.informus_login_failed_message))
        } finally {
            isBusy.set(false)
        }
    }

    //runs in the background thread
    internal fun authenticateUser() : AuthenticateUserResponse {
        if (Timber.treeCount() > 0) { Timber.d("authenticateUser") }

        val context = MainApplication.currentActivity?.applicationContext
        // The context may be null here if no activity is current; the field values are asserted
        // non-null.
        return informUsHealthAuthService.authenticateUser(userName.get()!!, password.get()!!, context)
    }

    //runs on the Main UI thread
    internal fun onAuthenticationCompleted (authenticationResponse: AuthenticateUserResponse) {

        //check to see if authentication success.
        if (authenticationResponse.didAuthenticate) {
            if (Timber.treeCount() > 0) { Timber.d("didAuthenticate") }
            Timber.i("--Checkpoint:" + "signin success")
            Crashlytics.log("--Checkpoint:" + "signin success")
            Crashlytics.setString("last_checkpoint", "signin success")
            // updateCurrentUser must run before the next line, because it replaces
            // userManager.currentUser; reversing them would set the logged-in flag on the
            // discarded user object.
            updateCurrentUser(authenticationResponse)
            saveRememberMeOptions()
            userManager.currentUser.isUserLoggedIn = true
            // The listener fires last, after storage and the logged-in flag are in place.
            busyCompletedListener.onBusyCompleted()
        }
        else {
            Timber.i("--Checkpoint:" + "signin failure")
            Crashlytics.log("--Checkpoint:" + "signin failure")
            Crashlytics.setString("last_checkpoint", "signin failure")
            //show alert dialog
            if (Timber.treeCount() > 0) { Timber.e("did not Authenticate: " + authenticationResponse.getFriendlyTitle() + " : " + authenticationResponse.getFriendlyMessage()) }
            showAlertDialog(authenticationResponse.getFriendlyTitle(), authenticationResponse.getFriendlyMessage())
        }
    }

    // Perform validation on all input fields
    private fun areAllFieldsValid(): Boolean {
        val isUserNameValid = authenticationValidator.isSignInUserNameValid(userName.get()!!)
        // The && short-circuits, so the password validator is not called when the username fails.
        return isUserNameValid && authenticationValidator.isSignInPasswordValid(password.get()!!)
    }

    // Save the data that is itemized by Remember Me
    // (Ensures the set's the corresponding values to blank if user no longer wants us to remember)
    private fun saveRememberMeOptions() {
        // For example, a ticked box stores true and the typed name; an unticked box stores false
        // and a blank name, so the next construction pre-fills an empty username.
        if (shouldSaveUserName.get()) {
            AppSettings.shouldSaveUserName = shouldSaveUserName.get()
            SecureStorage.savedUserName = userName.get()!!
        }
        else {
            AppSettings.shouldSaveUserName = false
            SecureStorage.savedUserName = ""
        }
    }

    private fun retrievedSavedUsername(): String {
        var savedUsername = ""
        // A stored name is ignored unless the flag is set, so a leftover value never reaches the
        // field while remembering is off.
        if (AppSettings.shouldSaveUserName) {
            savedUsername = SecureStorage.savedUserName
        }

        if (Timber.treeCount() > 0) { Timber.i("Retrieved savedUsername: " + savedUsername) }
        return savedUsername
    }

    private fun updateCurrentUser(authResponse: AuthenticateUserResponse) {

        // The plain password is persisted alongside the tokens from the response.
        SecureStorage.signedInUserName = userName.get()!!
        SecureStorage.signedInUserPassword = password.get()!!
        SecureStorage.setSignedInUserAuthToken(authResponse.apiResponse.authToken)
        SecureStorage.setSignedInUserRefreshToken(authResponse.apiResponse.refreshToken)
        // The expiry is stored in its string form.
        var expires = authResponse.apiResponse.expires.toString()
        SecureStorage.setSignedInUserExpires(expires)

        // The arguments are positional, so their order must match the InformUsUser constructor's
        // parameter order.
        userManager.currentUser = InformUsUser(
        authResponse.apiResponse.authToken,
        authResponse.apiResponse.tokenType,
        authResponse.apiResponse.tokenExpiresIn,
        authResponse.apiResponse.refreshToken,
        authResponse.apiResponse.Role,
        authResponse.apiResponse.myBswHealthUserName,
        authResponse.apiResponse.AcceptedAgreement,
        authResponse.apiResponse.IdleTimeOut,
        authResponse.apiResponse.issued,
        authResponse.apiResponse.expires )
    }

    /**
     * Unlike sign-in, a failure here is reported through the error listener with the
     * attestation-failed message, not through an alert dialog.
     */
    fun doUserAttestationCallAsync(): Deferred<Unit> = async(UI) {
        isBusy.set(true)
        try {
            val response = async(POOL){ getUserAttestation() }.await()
            onUserAttestationCompleted(response)
        }catch(e: Exception) {
            //TODO Move this logging to handleonexception function
            if (Timber.treeCount() > 0) { Timber.e(e.message.toString()) }
            if (Timber.treeCount() > 0) { Timber.e("busyTask Error:" + e.localizedMessage) }
            // Attestation errors are passed to handleOnError and shown through the error listener.
            handleOnError(e)
            errorMessageListener.onErrorMessageReceived(appResources.getString(R.string.informus_attestation_failed_message))
        } finally {
            isBusy.set(false)
        }
    }

    //runs in the background thread
    internal fun getUserAttestation () : GetUserAttestationResponse {

        if (Timber.treeCount() > 0) { Timber.d("getUserAttestation") }

        val context = MainApplication.currentActivity?.applicationContext
        // This relies on userManager.currentUser, which a successful sign-in replaces in
        // updateCurrentUser.
        return informUsGetUserAttestationService.getUserAttestation(userManager.currentUser.userName, context, userManager.currentUser)

    }

    internal fun onUserAttestationCompleted (getUserAttestationResponse: GetUserAttestationResponse) {

       // Replaces each literal two-character backslash-n sequence with the platform line
       // separator. For example, the text A\nB becomes A and B on separate lines.
       val text = getUserAttestationResponse.apiResponse.attestatioN_DESC.replace("\\n", System.getProperty("line.separator"))

        // The Continue button routes to onClickContinue and the Cancel button to onClickCancel;
        // each one posts an action to the server.
        showAlertDialog(appResources.getString(R.string.txt_on_the_clock),
                text,
                appResources.getString(R.string.txt_continue),
                appResources.getString(R.string.txt_cancel),
                {onClickContinue()},
                {onClickCancel()})

    }

    private fun onClickContinue() {
        // Set before the request starts, so onAddActionCompleted sees it on this dialog's reply;
        // Cancel clears it for a later dialog on this instance.
        onContinueButton = true
        doAuthenticateAddUserAction(ActionCode.SAA.toString())
    }

    private fun onClickCancel(){
        // Cancelling wipes the typed password, so the user must enter it again.
        password.set("")
        onContinueButton = false
        doAuthenticateAddUserAction(ActionCode.SAD.toString())
    }

    /**
     * Errors in this flow go only to logging and handleOnError; no dialog or error message is
     * raised here.
     */
    private fun doAuthenticateAddUserAction (actionCode: String): Deferred<Unit> = async(UI) {
        isBusy.set(true)
        try {
            val response = async(POOL){ addUserAction(actionCode) }.await()
            onAddActionCompleted(response)
        }catch(e: Exception) {
            //TODO Move this logging to handleonexception function
            if (Timber.treeCount() > 0) { Timber.e(e.message.toString()) }
            if (Timber.treeCount() > 0) { Timber.e("busyTask Error:" + e.localizedMessage) }
            handleOnError(e)
        } finally {
            isBusy.set(false)
        }
    }

    //runs in the background thread
    internal fun addUserAction(actionCode: String) : String {
        // Only the user name, the current timestamp and the action code vary between calls; the
        // other constructor arguments are fixed literals.
        val user = AddActionUser(userManager.currentUser.userName,"00000000-0000-0000-0000-000000000000", Date().getCurrentDateTime(),
                actionCode, "", "Android", 0)

        // If the current user has no token, the assertion throws, and doAuthenticateAddUserAction
        // catches it as an ordinary failure.
        return informUsHealthAuthService.addAction(userManager.currentUser.authenticationToken!!, user)

    }


    //runs on the Main UI thread
    internal fun onAddActionCompleted(response: String) {

        // The reply must equal "Action Saved" exactly and the last button must have been Continue.
        // For example, a Cancel reply of "Action Saved" does nothing, and any other Continue reply
        // also leaves userAction false without a message.
        if ((response == "Action Saved") && onContinueButton) {
            Timber.i("--Checkpoint:" + "onAddAction success")
            Crashlytics.log("--Checkpoint:" + "onAddAction success")
            Crashlytics.setString("last_checkpoint", "onAddAction success")
            userAction = true
            busyCompletedListener.onBusyCompleted()
        }
    }

}
