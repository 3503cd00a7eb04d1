/*
 * Wraps the authentication outcome and API response, with fixed user-facing error text.
 */
package com.bradenex.informus.models.authentication

class AuthenticateUserResponse(
    val didAuthenticate: Boolean,
    val apiResponse: InformUsAuthApiResponse
) {

    fun getFriendlyTitle(): String{
        return "Authentication Error"
    }

    /**
     * Both texts are constant, whatever didAuthenticate holds.
     */
    fun getFriendlyMessage(): String{
        return "Incorrect username/password used. Please try again."
    }
}
