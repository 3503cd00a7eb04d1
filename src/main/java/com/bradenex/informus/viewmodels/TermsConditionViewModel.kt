/*
 * Fetches the current user's agreement and records its acceptance through the injected service,
 * with each service call run in async(POOL) while the outer coroutine runs on UI. Both async entry
 * points set isBusy, await the background result, hand it to a completion method, send any
 * Exception to handleOnError and clear isBusy in finally. The fetch result is stored in
 * getUserAgreementResponse before busyCompletedListener fires, while the accept path instead
 * invokes the caller's listener on a non-null reply.
 */
package com.bradenex.informus.viewmodels

import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.bradenex.informus.app.IInformUsResources
import com.bradenex.informus.models.userAgreement.GetUserAgreementResponse
import com.bradenex.informus.webapi.IInformUsGetUserAgreementService
import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL
import timber.log.Timber

class TermsConditionViewModel(
    private val appResources: IInformUsResources,
    private val informUsGetUserAgreementService: IInformUsGetUserAgreementService
) : BaseViewModel() {

    /**
     * Stays uninitialized until onUserAgreementCompleted assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var getUserAgreementResponse: GetUserAgreementResponse


    /**
     * Get userAgreement: perform api call to fetch the user agreement
     * @return GetUserAgreementResponse
     */
    internal fun getUserAgreement(): GetUserAgreementResponse {
        // Debug logging runs only when at least one Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("getUserAgreement")
        }

        // With no current activity the safe call gives null and the cast to MainApplication
        // throws, which the async caller catches and sends to handleOnError.
        val application = appResources.getCurrentActivity()?.application as MainApplication
        val user = application.informUsComponent.userManager.currentUser

        return informUsGetUserAgreementService.getUserAgreement(user.userName, application, user)
    }

    /**
     * [doUserAgreementCallAsync]onUserAgreementCompleted: async reply to onUserAgreementRequest work
     * @param getUserAgreementResponse response of the user agreement call
     */
    internal fun onUserAgreementCompleted(getUserAgreementResponse: GetUserAgreementResponse
    ) {
        Timber.i("--Checkpoint:" + "terms and condition success")
        Crashlytics.log("--Checkpoint:" + "terms and condition success")
        Crashlytics.setString("last_checkpoint", "terms and condition success")
        // Assigned before the listener fires, so code reacting to onBusyCompleted can read the
        // response.
        this.getUserAgreementResponse = getUserAgreementResponse
        busyCompletedListener.onBusyCompleted()
    }

    /**
     * doUserAgreementCallAsync: Asynchronous background method using Coroutines
     * Using anko-coroutines functions
     */
    fun doUserAgreementCallAsync(): Deferred<Unit> =
        async(UI) {
            isBusy.set(true)
            try {
                // The fetch runs on the POOL dispatcher, and await suspends the UI coroutine
                // without blocking it, so onUserAgreementCompleted then runs on UI.
                val getUserAgreementResponseFuture = async(POOL) { getUserAgreement() }
                onUserAgreementCompleted(getUserAgreementResponseFuture.await())
            } catch (e: Exception) {
                if (Timber.treeCount() > 0) {
                    Timber.e(e.message.toString())
                }
                if (Timber.treeCount() > 0) {
                    Timber.e("busyTask Error:${e.localizedMessage}")
                }
                // Errors from the fetch, the cast or the completion method all end here, and
                // finally still resets isBusy.
                handleOnError(e)
            } finally {
                isBusy.set(false)
            }
        }

    /**
     * Update userAgreement: perform api call to accept the user agreement
     * @return String?
     */
    internal fun updateUserAgreement(): String? {
        if (Timber.treeCount() > 0) {
            Timber.d("updateUserAgreement")
        }
        val application = appResources.getCurrentActivity()?.application as MainApplication
        val user = application.informUsComponent.userManager.currentUser
        // Builds the authorization value by formatting the user's token into the bearer_authToken
        // string resource.
        val authentication = application.getString(R.string.bearer_authToken, user.authenticationToken)

        return informUsGetUserAgreementService.updateUserAgreement(user.userName, authentication, application, user)
    }

    /**
     * [doUpdateUserAgreementCallAsync] onUpdateUserAgreementCompleted: async reply to onUpdateUserAgreementRequest work
     * @param updateUserAgreementResponse response of the update call; the listener runs only when it is not null
     */
    internal fun onUpdateUserAgreementCompleted(
        updateUserAgreementResponse: String?,
        handleIAgreeResponseListener: () -> Unit
    ) {
        // A null reply skips the listener without raising an error, so only the isBusy reset
        // follows.
        if (updateUserAgreementResponse != null) {
            handleIAgreeResponseListener.invoke()
        }
    }

    /**
     * doUpdateUserAgreementCallAsync: Asynchronous background method using Coroutines
     * Using anko-coroutines functions
     */
    fun doUpdateUserAgreementCallAsync(handleIAgreeResponseListener: () -> Unit): Deferred<Unit> =
        async(UI) {
            isBusy.set(true)
            try {
                val updateUserAgreementResponseFuture = async(POOL) { updateUserAgreement() }
                // Unlike the fetch path, completion calls the caller's listener rather than
                // busyCompletedListener.
                onUpdateUserAgreementCompleted(updateUserAgreementResponseFuture.await(),
                    handleIAgreeResponseListener)
            } catch (e: Exception) {
                if (Timber.treeCount() > 0) {
                    Timber.e(e.message.toString())
                }
                if (Timber.treeCount() > 0) {
                    Timber.e("busyTask Error:${e.localizedMessage}")
                }
                handleOnError(e)
            } finally {
                isBusy.set(false)
            }
        }

}
