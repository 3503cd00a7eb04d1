/*
 * Wraps one attestation payload; built with no argument, it holds an all-empty default.
 */
package com.bradenex.informus.models.userAttestation

class GetUserAttestationResponse(
    val apiResponse: InformUsGetUserAttestationApiResponse = InformUsGetUserAttestationApiResponse()
)
