/*
 * Fetches a user's attestation synchronously after a reachability check through the injected
 * IConnectivityService. getUserAttestation builds the request from the user id, a log value
 * computed from userInfo and the app-version header, then executes it on the calling thread. A
 * present body is wrapped in GetUserAttestationResponse. A missing body or a Gson failure becomes
 * InformUsDeserializationException, and a socket timeout becomes
 * InformUsHostNotReachableException.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.exceptions.InformUsDeserializationException
import com.bradenex.informus.exceptions.InformUsHostNotReachableException
import com.bradenex.informus.getAppVersionNameHeader
import com.bradenex.informus.getHeaderLogValue
import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.models.userAttestation.GetAttestationUserRequest
import com.bradenex.informus.models.userAttestation.GetUserAttestationResponse
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.net.SocketTimeoutException

class InformUsGetUserAttestationService(private val authApi: IInformUsHealthApi,
                                        private val connectivityService: IConnectivityService) : IInformUsGetUserAttestationService {

    @Throws(IOException::class)
    override fun getUserAttestation(userId: String,
                                    applicationContext: Context?,
                                    userInfo:IInformUsUser): GetUserAttestationResponse {

        verifyConnectivity(applicationContext)

        val getAttestationUserRequest = GetAttestationUserRequest(userId,
                getHeaderLogValue(userInfo),
                getAppVersionNameHeader(applicationContext))

        try {

            // This call blocks, so keep it off the main thread, where Android forbids network
            // access.
            val response = authApi.getUserAttestation(getAttestationUserRequest).execute()

            // A null body, which Retrofit also returns for non-2xx statuses, falls through to the
            // throw, and the raw response text is kept for diagnosis.
            return response.body()?.run {
                GetUserAttestationResponse(this)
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

    /**
     * Probes the API host (settings informus.api.host and informus.api.port, port 80 by default)
     * with a 5000 ms timeout before each request.
     */
    private fun verifyConnectivity(applicationContext: Context?) {

        // Built anew on every call, so the host and port system properties are reread each time.
        val reachabilityInfo = ReachabilityInfo(System.getProperty("informus.api.host", "https://service.example/"), Integer.getInteger("informus.api.port", 80), 5000)
        connectivityService.verifyConnectivity(applicationContext, reachabilityInfo)
    }
}
