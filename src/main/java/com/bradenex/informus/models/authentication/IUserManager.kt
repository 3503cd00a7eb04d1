package com.bradenex.informus.models.authentication

/**
 * Interface to default local persistence classes for getting the user information
 */
interface IUserManager {
    /**
     * A logged-out user is an all-default user, never null.
     */
    var currentUser: IInformUsUser

    /**
     * Removes the current user from persistence
     */
    fun logoutCurrentUser()
}
