/*
 * Sends login and add-action requests to the auth API through Retrofit, and turns each outcome
 * into either a result or a typed exception. authenticateUser first runs a reachability check and
 * then makes the call synchronously. A 2xx reply goes to parseHttpResponseSuccess, and any other
 * reply goes to parseHttpResponseError, which reads the error body with Gson. A rejected login
 * comes back as a failed AuthenticateUserResponse, while a locked-out account and any other error
 * are thrown. addAction has no reachability check and returns the body string as it is.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.exceptions.InformUsDeserializationException
import com.bradenex.informus.exceptions.InformUsHostNotReachableException
import com.bradenex.informus.exceptions.InformUsNotAuthException
import com.bradenex.informus.exceptions.InformUsUnexpectedResponseException
import com.bradenex.informus.exceptions.InformUsUserLockedOutException
import com.bradenex.informus.models.authentication.AddActionRequest
import com.bradenex.informus.models.authentication.AddActionUser
import com.bradenex.informus.models.authentication.AuthenticateUserRequest
import com.bradenex.informus.models.authentication.AuthenticateUserResponse
import com.bradenex.informus.models.authentication.InformUsAuthApiResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.net.SocketTimeoutException

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * InformUsHealthAuthService is responsible for dispatching an authentication request to the InformUs Health Api.
 *
 * @property authApi The InformUs Health Api to be called for authentication.
 */
class InformUsHealthAuthService(private val authApi: IInformUsHealthApi, private val connectivityService: IConnectivityService) : IInformUsHealthAuthService {
    /**
     * These are the flags given to AuthenticateUserResponse: true for a 2xx body with no error,
     * false for an error body that is an authentication error.
     */
    private val AUTH_SUCCESS = true
    private val AUTH_FAILED = false

    /**
     * Calls the authenticate user rest endpoint.
     */
    @Throws(IOException::class)
    override fun authenticateUser(userName: String, password: String, applicationContext: Context?): AuthenticateUserResponse {
        // The reachability check runs before the request is built, so no API call is made until
        // the connectivity service has checked the host.
        verifyConnectivity(applicationContext)
        val authToCall = AuthenticateUserRequest("password", userName, password)
        val response: Response<InformUsAuthApiResponse>

        try {
            // execute() blocks the calling thread, so this must not run on Android's main thread.
            // Any other IOException propagates, as the method declares.
            response = authApi.authenticateUser(authToCall).execute()
        } catch (exception: SocketTimeoutException) {
            throw InformUsHostNotReachableException("Retrofit auth call timed out.", exception)
        } catch (exception: JsonSyntaxException) {
            throw InformUsDeserializationException("Unable to deserialize auth response.", exception)
        }

        // isSuccessful is true for HTTP codes 200 to 299. For example, a 401 reply takes the error
        // branch and is read from errorBody instead of body.
        return if (response.isSuccessful) {
            parseHttpResponseSuccess(response)
        } else {
            parseHttpResponseError(response)
        }
    }

    private fun verifyConnectivity(applicationContext: Context?) {
        // Host and port come from system properties and fall back to the defaults when those are
        // unset. The third argument is the timeout, 5000 milliseconds.
        val reachabilityInfo = ReachabilityInfo(System.getProperty("informus.api.host", "https://auth-service.example/"), Integer.getInteger("informus.api.port", 80), 5000)

        connectivityService.verifyConnectivity(applicationContext, reachabilityInfo)
    }

    private fun parseHttpResponseSuccess(httpResponse: Response<InformUsAuthApiResponse>): AuthenticateUserResponse {
        val response = httpResponse.body()
        if (response != null) {
            // A 2xx reply can still carry an error field. Such a body is thrown with its error and
            // description instead of being returned.
            if (!response.hasNoError()) {
                throw InformUsUnexpectedResponseException("error = ${response.error}; error_description = ${response.errorDescription}")
            }

            return AuthenticateUserResponse(AUTH_SUCCESS, response)
        }

        // When a 2xx reply has a null body, the message carries the raw OkHttp response line,
        // since there is no JSON to show.
        val httpResponseAsString = httpResponse.raw().toString()
        throw InformUsDeserializationException("Raw Response = $httpResponseAsString")
    }

    private fun convertToApiError(responseBody: ResponseBody?): InformUsAuthApiResponse {
        // string() consumes the error body stream, so it can be read only once. A null error body
        // leaves rawResponse null.
        val rawResponse = responseBody?.string()
        return try {
            // Gson returns null for null input instead of throwing, and the elvis branch below
            // turns that null into a deserialization exception.
            Gson().fromJson(rawResponse, InformUsAuthApiResponse::class.java)
        } catch (exception: JsonSyntaxException) {
            throw InformUsDeserializationException("Unable to deserialize auth error response.", exception)
        } ?: throw InformUsDeserializationException("Raw Response = $rawResponse")
    }

    private fun parseHttpResponseError(httpResponse: Response<InformUsAuthApiResponse>): AuthenticateUserResponse {
        val errorResponse = convertToApiError(httpResponse.errorBody())

        // Order matters here: an authentication error returns a failed result before the
        // locked-out check runs.
        if (errorResponse.isAuthenticationError()) {
            return AuthenticateUserResponse(AUTH_FAILED, errorResponse)
        }

        if (errorResponse.isUserLockedOutError()) {
            throw InformUsUserLockedOutException("User Account Has Been Locked")
        }

        // Any other error body ends here, and it is serialized again with toJson for the message.
        throw InformUsNotAuthException("An authentication response was not returned. Returned Response = ${errorResponse.toJson()}")
    }

    /**
     * Calls the add action rest endpoint.
     */
    @Throws(IOException::class)
    override fun addAction(authToken: String, addActionUser: AddActionUser): String {
        val addActionRequest = AddActionRequest(authToken, addActionUser)
        try {
            // Only a null body counts as failure here. Retrofit leaves body() null for non-2xx
            // replies, so those end in the raw-response exception below.
            val response = authApi.addAction(authToken, addActionRequest).execute()
            val responseString = response.body()
            if (responseString != null){
                return responseString
            }

            val httpResponseAsString = response.raw().toString()
            throw InformUsDeserializationException("Raw Response = $httpResponseAsString")
        } catch (exception: SocketTimeoutException) {
            throw InformUsHostNotReachableException("Retrofit auth call timed out.", exception)
        } catch (exception: JsonSyntaxException) {
            throw InformUsDeserializationException("Unable to deserialize auth response.", exception)
        }
    }
}
