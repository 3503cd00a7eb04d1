/*
 * Gson-mapped attestation payload whose string fields default to empty; only the description is
 * readable outside.
 */
package com.bradenex.informus.models.userAttestation

import com.google.gson.annotations.SerializedName

data class InformUsGetUserAttestationApiResponse(
    @SerializedName("attestatioN_ID")
    private val attestatioN_ID: String = "",

    @SerializedName("attestatioN_DESC")
    val attestatioN_DESC: String = "",

    @SerializedName("effectivE_DT")
    private val effectivE_DT: String = "",

    @SerializedName("terM_DT")
    private val terM_DT: String = ""
)
