package com.bradenex.informus.models.authentication

/**
 * Interface to default local persistence classes for getting the user information
 */
interface IUserManager {
    /**
     * Null means no user is stored.
     */
    var currentUser: IInformUsUser?

    /**
     * Removes the current user from persistence
     */
    fun logoutCurrentUser()
}
