/*
 * Holds a signed-in user's token and profile values behind IInformUsUser.
 */
package com.bradenex.informus.models.authentication

import java.util.Date

data class InformUsUser(
    override val authenticationToken: String = "",
    val tokenType: String = "",
    val tokenExpiresInSeconds: Int = 0,
    override val refreshToken: String = "",
    override val role: String = "",
    override val userName: String = "",
    override var acceptedAgreement: Boolean = false,
    val idleTimeOut: String = "",
    val issued: Date = Date(),
    override val expires: Date = Date()
) : IInformUsUser {
    /**
     * This is declared in the body, so equals, hashCode, copy and toString ignore it, and every
     * new instance starts false.
     */
    override var isUserLoggedIn: Boolean = false
}
