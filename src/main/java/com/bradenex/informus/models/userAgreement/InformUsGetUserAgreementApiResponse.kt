/*
 * Gson-mapped agreement payload whose fields all have defaults, so missing JSON keys give empty
 * strings or false; only the agreement text is readable outside.
 */
package com.bradenex.informus.models.userAgreement

import com.google.gson.annotations.SerializedName

data class InformUsGetUserAgreementApiResponse(
    @SerializedName("agreementId")
    private val agreementId: String = "",

    @SerializedName("agreement")
    val agreement: String = "",

    @SerializedName("accepted")
    private val accepted: Boolean = false
)
