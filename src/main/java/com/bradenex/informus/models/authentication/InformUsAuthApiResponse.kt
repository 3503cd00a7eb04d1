/*
 * Models the JSON reply of the token request and sorts its error fields into cases the caller can
 * check. Gson maps each field by its SerializedName key. Every constructor parameter has a
 * default, so Kotlin gives the class a no-argument constructor, and keys missing from the reply
 * keep those defaults. The error checks below read only error and errorDescription, and toJson
 * writes the object back out under the same keys.
 */
package com.bradenex.informus.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date

data class InformUsAuthApiResponse(
    @SerializedName("error")
    val error: String = "",
    @SerializedName("error_description")
    val errorDescription: String = "",
    @SerializedName("access_token")
    val authToken: String = "",
    @SerializedName("token_type")
    val tokenType: String = "",
    @SerializedName("expires_in")
    val tokenExpiresIn: Int = 0,
    @SerializedName("refresh_token")
    val refreshToken: String = "",
    @SerializedName("Role")
    val Role: String = "",
    @SerializedName("UserName")
    val myBswHealthUserName: String = "",
    @SerializedName("AcceptedAgreement")
    val AcceptedAgreement: Boolean = false,
    @SerializedName("IdleTimeOut")
    val IdleTimeOut: String = "",
    @SerializedName(".issued")
    val issued: Date = Date(),
    @SerializedName(".expires")
    val expires: Date = Date()
) {
    /**
     * Returns true only when both error fields are null or blank; an error of "" with any
     * non-blank description still returns false.
     */
    fun hasNoError(): Boolean {
        if (error.isNullOrBlank()) {
            if (errorDescription.isNullOrBlank()) {
                return true
            }
        }

        return false
    }

    fun isAuthenticationError(): Boolean {
        val userNamePasswordIsInvalid: Boolean = error.equals("invalid_grant", ignoreCase = true) &&
            errorDescription.equals("The user name or password is not correct.", ignoreCase = true)
        val authenticationFailedIsInvalid: Boolean = error.equals("invalid_grant", ignoreCase = true) &&
            errorDescription.equals("AuthenticationFailed", ignoreCase = true)
        val userNameAndPasswordIncorrectIsInvalid: Boolean = error.equals("invalid_grant", ignoreCase = true) &&
            errorDescription.equals("The user name or password is incorrect.", ignoreCase = true)

        // Matches invalid_grant whatever the description, so any invalid_grant reply returns true
        // here, including the locked-out reply that isUserLockedOutError checks.
        val invalidGrantIsInvalid: Boolean = error.equals("invalid_grant", ignoreCase = true)

        return userNamePasswordIsInvalid ||
            authenticationFailedIsInvalid ||
            userNameAndPasswordIncorrectIsInvalid ||
            invalidGrantIsInvalid
    }

    /**
     * The error code is compared ignoring case, but the description must match exactly, case
     * included.
     */
    fun isUserLockedOutError(): Boolean {
        return error.equals("invalid_grant", ignoreCase = true) &&
            errorDescription.equals("The user is locked out.")
    }

    /**
     * Writes fields under their SerializedName keys, so authToken comes out as "access_token".
     */
    fun toJson(): String {
        return Gson().toJson(this, InformUsAuthApiResponse::class.java)
    }
}
