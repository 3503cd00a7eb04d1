package com.bradenex.informus.models.authentication

/**
 * The request object to use to create a new authentication request for the API
 */
data class AuthenticateUserRequest (
    val grant_type: String,
    val username: String,
    val password: String
)
