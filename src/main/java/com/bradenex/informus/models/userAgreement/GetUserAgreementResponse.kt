/*
 * Wraps one agreement payload; built with no argument, it holds an empty, unaccepted default.
 */
package com.bradenex.informus.models.userAgreement

class GetUserAgreementResponse(
    val apiResponse: InformUsGetUserAgreementApiResponse = InformUsGetUserAgreementApiResponse()
)
