/*
 * Logging out swaps in a blank InformUsUser, so currentUser is never null.
 */
package com.bradenex.informus.models.authentication

class UserManager(
    override var currentUser: IInformUsUser
) : IUserManager {
    override fun logoutCurrentUser() {
        currentUser = InformUsUser()
    }
}
