/*
 * Runs the agreement read and update calls synchronously behind a reachability check. Each public
 * method first probes the network through the injected IConnectivityService. It then builds a
 * request with a log value computed from userInfo and the app-version header, and executes the
 * Call on the calling thread. Results are mapped as follows: a body becomes the result, a missing
 * body or a Gson parse error becomes InformUsDeserializationException, and a socket timeout
 * becomes InformUsHostNotReachableException.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.exceptions.InformUsDeserializationException
import com.bradenex.informus.exceptions.InformUsHostNotReachableException
import com.bradenex.informus.getAppVersionNameHeader
import com.bradenex.informus.getHeaderLogValue
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.models.userAgreement.GetAgreementUserRequest
import com.bradenex.informus.models.userAgreement.GetUserAgreementResponse
import com.bradenex.informus.models.userAgreement.UpdateAgreementUserRequest
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.net.SocketTimeoutException

class InformUsGetUserAgreementService(private val authApi: IInformUsHealthApi,
                                      private val connectivityService: IConnectivityService) :
        IInformUsGetUserAgreementService {

    @Throws(IOException::class)
    override fun getUserAgreement(userId: String, applicationContext: Context?,
                                  userInfo: IInformUsUser): GetUserAgreementResponse {

        // Any exception from the check propagates before a request is built, so nothing is sent
        // while the device is offline or the host is unreachable.
        verifyConnectivity(applicationContext)

        val getAgreementUserRequest = GetAgreementUserRequest(userId,
                getHeaderLogValue(userInfo),
                getAppVersionNameHeader(applicationContext))

        try {

            // execute blocks, so this method must not run on the main thread, where Android
            // forbids network access.
            val response = authApi.getUserAgreement(getAgreementUserRequest).execute()

            // Retrofit also leaves the body null for non-2xx replies, so an error status ends here
            // too, with the raw response text in the message.
            return response.body()?.run {
                GetUserAgreementResponse(this)
            } ?: run {
                val rawData = response.raw().toString()
                throw InformUsDeserializationException("Raw Response = $rawData")
            }
        } catch (e: SocketTimeoutException) {
            throw InformUsHostNotReachableException("Retrofit auth call timed out.", e)
        } catch (e: JsonSyntaxException) {
            throw InformUsDeserializationException("Unable to deserialize auth response.", e)
        }
}
    @Throws(IOException::class)
    override fun updateUserAgreement(userId: String, authToken: String,
                                     applicationContext: Context?,
                                     userInfo: IInformUsUser):String {

        verifyConnectivity(applicationContext)

        val updateAgreementUserRequest = UpdateAgreementUserRequest(userId,authToken,
                getHeaderLogValue(userInfo),
                getAppVersionNameHeader(applicationContext))

        try {

            val response = authApi.updateUserAgreement(updateAgreementUserRequest).execute()

            // The String body is returned as it is, and nothing here parses it.
            return response.body() ?: run {
                val rawData = response.raw().toString()
                throw InformUsDeserializationException("Raw Response = $rawData")
            }
        } catch (e: SocketTimeoutException) {
            throw InformUsHostNotReachableException("Retrofit auth call timed out.", e)
        } catch (e: JsonSyntaxException) {
            throw InformUsDeserializationException("Unable to deserialize auth response.", e)
        }
    }

    /**
     * Probes the API host (settings informus.api.host and informus.api.port, port 80 by default)
     * with a 5000 ms timeout before every call in this service.
     */
    private fun verifyConnectivity(applicationContext: Context?) {

        // The settings are reread on every call, so a change to these system properties takes
        // effect on the next request.
        val reachabilityInfo = ReachabilityInfo(System.getProperty("informus.api.host", "https://service.example/"), Integer.getInteger("informus.api.port", 80), 5000)
        connectivityService.verifyConnectivity(applicationContext, reachabilityInfo)
    }
}
