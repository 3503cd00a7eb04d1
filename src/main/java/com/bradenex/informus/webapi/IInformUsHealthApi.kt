/*
 * Request-object facade over the HTTP endpoints. Each method takes request models and returns a
 * Retrofit Call without running it, so the caller decides whether to execute it or enqueue it.
 */
package com.bradenex.informus.webapi

import com.bradenex.informus.models.authentication.AddActionRequest
import com.bradenex.informus.models.authentication.AuthenticateUserRequest
import com.bradenex.informus.models.authentication.InformUsAuthApiResponse
import com.bradenex.informus.models.userAgreement.GetAgreementUserRequest
import com.bradenex.informus.models.userAgreement.InformUsGetUserAgreementApiResponse
import com.bradenex.informus.models.userAgreement.UpdateAgreementUserRequest
import com.bradenex.informus.models.userAttestation.GetAttestationUserRequest
import com.bradenex.informus.models.userAttestation.InformUsGetUserAttestationApiResponse

import retrofit2.Call

interface IInformUsHealthApi {
    fun authenticateUser(authenticateUserRequest: AuthenticateUserRequest): Call<InformUsAuthApiResponse>

    fun getUserAgreement(getAgreementUserRequest: GetAgreementUserRequest) : Call<InformUsGetUserAgreementApiResponse>
    fun getUserAttestation(getAttestationUserRequest: GetAttestationUserRequest) : Call<InformUsGetUserAttestationApiResponse>
    /**
     * The reply comes back as a raw String, not a parsed model.
     */
    fun updateUserAgreement(updateAgreementUserRequest: UpdateAgreementUserRequest) : Call<String>
    /**
     * Unlike the other methods, this one takes the token as a separate argument next to its
     * request.
     */
    fun addAction(authToken: String, addActionRequest: AddActionRequest) : Call<String>
}
