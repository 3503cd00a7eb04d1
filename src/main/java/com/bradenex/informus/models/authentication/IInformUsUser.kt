package com.bradenex.informus.models.authentication

import java.util.Date

/**
 * A data model interface for the authentication token returned from the InformUs API when a user
 * is verified.
 */
interface IInformUsUser {
    /**
     * Every token field is nullable, so callers must handle a user without tokens.
     */
    val authenticationToken: String?
    val refreshToken: String?
    val expires: Date?
    var acceptedAgreement: Boolean
    /**
     * These two flags are mutable, unlike the server-issued fields.
     */
    var isUserLoggedIn : Boolean
    val role: String?
    val userName : String
}
