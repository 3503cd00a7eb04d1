/*
 * Contract for signing a user in with a name and password, which returns a typed response, and for
 * posting an action with an auth token, which returns a plain string.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.models.authentication.AddActionUser
import com.bradenex.informus.models.authentication.AuthenticateUserResponse

import java.io.IOException

interface IInformUsHealthAuthService {
    @Throws(IOException::class)
    fun authenticateUser(userName: String, password: String, applicationContext: Context?): AuthenticateUserResponse
    @Throws(IOException::class)
    fun addAction(authToken: String, addActionUser: AddActionUser): String
}
