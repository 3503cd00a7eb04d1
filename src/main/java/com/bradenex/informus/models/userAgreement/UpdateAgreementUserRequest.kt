/*
 * Four required strings, with an auth token added beside user id, log value and app version.
 */
package com.bradenex.informus.models.userAgreement

data class UpdateAgreementUserRequest(
    val userId: String,
    val authToken: String,
    val logValue: String,
    val appVer: String
)
