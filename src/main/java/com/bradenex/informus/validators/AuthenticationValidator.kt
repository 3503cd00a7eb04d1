/*
 * Treats a sign-in user name or password as valid when it contains any non-whitespace character.
 */
package com.bradenex.informus.validators

class AuthenticationValidator: IAuthenticationValidator {

    override fun isSignInUserNameValid(userName: String): Boolean {
        return !userName.isBlank()
    }

    override fun isSignInPasswordValid(password: String): Boolean {
        return !password.isBlank()
    }
}
