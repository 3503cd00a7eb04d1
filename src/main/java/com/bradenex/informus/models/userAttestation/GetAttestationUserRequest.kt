/*
 * Three required strings for the attestation request: user id, log value and app version.
 */
package com.bradenex.informus.models.userAttestation

data class GetAttestationUserRequest(
    val userId: String,
    val logValue: String,
    val appVer: String
)
