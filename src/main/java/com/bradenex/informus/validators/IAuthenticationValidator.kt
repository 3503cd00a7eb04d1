/*
 * Declares sign-in user name and password checks, each returning a validity flag.
 */
package com.bradenex.informus.validators

interface IAuthenticationValidator {

    fun isSignInUserNameValid(userName: String): Boolean

    fun isSignInPasswordValid(password: String): Boolean
}
