/*
 * Bundles three required strings with no defaults: user id, log value and app version.
 */
package com.bradenex.informus.models.userAgreement

data class GetAgreementUserRequest(
    val userId: String,
    val logValue: String,
    val appVer: String
)
