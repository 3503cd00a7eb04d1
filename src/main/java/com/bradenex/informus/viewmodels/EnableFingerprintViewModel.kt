/*
 * Runs a two-step fingerprint enrollment flow. A UI-thread coroutine fetches a user attestation on
 * a background thread and shows its text in a dialog. Continue starts a second coroutine that
 * posts an SAA action, and Cancel finishes the current activity. Both coroutines set isBusy and
 * clear it in finally, so the flag drops even on failure.
 */
package com.bradenex.informus.viewmodels

import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.bradenex.informus.app.IInformUsResources
import com.bradenex.informus.enum_.ActionCode
import com.bradenex.informus.extensions.getCurrentDateTime
import com.bradenex.informus.models.authentication.AddActionUser
import com.bradenex.informus.models.authentication.IUserManager
import com.bradenex.informus.models.userAttestation.GetUserAttestationResponse
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService
import com.bradenex.informus.webapi.IInformUsHealthAuthService
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber
import java.io.IOException
import java.util.Date

class EnableFingerprintViewModel(
        private val appResources: IInformUsResources,
        private val informUsHealthAuthService: IInformUsHealthAuthService,
        private val informUsGetUserAttestationService: IInformUsGetUserAttestationService,
        private var userManager: IUserManager
) : BaseViewModel() {

    /**
     * The Deferred is returned without being awaited, and all results and errors are handled
     * inside it.
     */
    fun doUserAttestationCallAsync(): Deferred<Unit> = async(UI) {
        try {
            isBusy.set(true)
            val response = bg {
                getUserAttestation()
            }
            // await resumes on UI after bg finishes, so the dialog is built on the UI thread. An
            // exception thrown inside bg resurfaces here and reaches the catch.
            onUserAttestationCompleted(response.await())
        } catch (e: Exception) {
            if (Timber.treeCount() > 0) Timber.e(e.message.toString())
            if (Timber.treeCount() > 0) Timber.e("busyTask Error:" + e.localizedMessage)
            handleOnError(e)
            errorMessageListener.onErrorMessageReceived(appResources.getString(R.string.informus_attestation_failed_message))
        } finally {
            isBusy.set(false)
        }
    }

    @Throws(IOException::class)
    internal fun getUserAttestation(): GetUserAttestationResponse {
        if (Timber.treeCount() > 0) Timber.d("getUserAttestation")
        val activity = appResources.getCurrentActivity()
        // With no current activity, casting null to MainApplication throws, and the caller's catch
        // turns that into the attestation-failed message.
        val application = activity?.application as MainApplication
        // The user is read from the application component, not from the injected userManager that
        // addUserAction uses.
        val currentUser =  application.informUsComponent.userManager.currentUser
        return informUsGetUserAttestationService.getUserAttestation(
                currentUser.userName,
                application,
                currentUser)
    }

    internal fun onUserAttestationCompleted(getUserAttestationResponse: GetUserAttestationResponse) {
        // convert literal "\\n" sequences to the line separator
        val attestatioN_DESC = getUserAttestationResponse.apiResponse.attestatioN_DESC
        val lineSeparator = System.getProperty("line.separator")
        // Raw text A, backslash, n, B becomes A and B on separate lines, because "\\n" in Kotlin
        // source is two characters, not a newline.
        val description = attestatioN_DESC.replace("\\n", lineSeparator)

        // The two lambdas are the positive and negative button actions, in that order.
        showAlertDialog(
                appResources.getString(R.string.txt_on_the_clock),
                description,
                appResources.getString(R.string.txt_continue),
                appResources.getString(R.string.txt_cancel),
                { onClickContinue() },
                { onClickCancel() })
    }

    private fun onClickContinue() {
        doAuthenticateAddUserAction(ActionCode.SAA.toString())
    }

    private fun onClickCancel() {
        appResources.getCurrentActivity()!!.finish()
    }

    /**
     * This follows the same busy pattern as the attestation call, but a failure here only reaches
     * handleOnError and sends no user-facing message.
     */
    private fun doAuthenticateAddUserAction(actionCode: String): Deferred<Unit> = async(UI) {
        try {
            isBusy.set(true)
            val response = bg {
                addUserAction(actionCode)
            }
            onAddActionCompleted(response.await())
        } catch (e: Exception) {
            if (Timber.treeCount() > 0) Timber.e(e.message.toString())
            if (Timber.treeCount() > 0) Timber.e("busyTask Error:" + e.localizedMessage)
            handleOnError(e)
        } finally {
            isBusy.set(false)
        }
    }

    @Throws(IOException::class)
    internal fun addUserAction(actionCode: String): String {
        val user = AddActionUser(
                userManager.currentUser.userName,
                "00000000-0000-0000-0000-000000000000",
                Date().getCurrentDateTime(),
                actionCode,
                "",
                "Android",
                0)
        // A null token makes !! throw on the bg thread, and the exception surfaces through await
        // into the caller's catch.
        return informUsHealthAuthService.addAction(userManager.currentUser.authenticationToken!!, user)
    }

    internal fun onAddActionCompleted(response: String) {
        // Any other reply leaves the listener uncalled and raises no error.
        if (response == "Action Saved") {
            Timber.i("--Checkpoint:fingerprint onAddAction success")
            Crashlytics.log("--Checkpoint:fingerprint onAddAction success")
            Crashlytics.setString("last_checkpoint", "fingerprint onAddAction success")
            busyCompletedListener.onBusyCompleted()
        }
    }
}
