/*
 * Adapts the request-model API to the Retrofit interface by unpacking the request objects into the
 * separate fields, query values and headers that the Retrofit methods take. It only maps
 * arguments, except in addAction, which builds the header value. The Calls are returned without
 * being run, so nothing touches the network until a caller runs them.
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

class InformUsHealthApi(private val myBswRetrofitApi: IMyBSWHealthApiRetrofit) :
        IInformUsHealthApi {

    override fun authenticateUser(authenticateUserRequest: AuthenticateUserRequest):
            Call<InformUsAuthApiResponse> {

        // grant_type, username and password become the login form fields, in that order.
        return myBswRetrofitApi.authenticateUser(authenticateUserRequest.grant_type,
                authenticateUserRequest.username,authenticateUserRequest.password)
    }

    override fun getUserAttestation(getAttestationUserRequest:GetAttestationUserRequest) : Call<InformUsGetUserAttestationApiResponse> {
        return myBswRetrofitApi.getUserAttestation(getAttestationUserRequest.userId,
                getAttestationUserRequest.logValue,getAttestationUserRequest.appVer)
    }

    override fun getUserAgreement(getAgreementUserRequest: GetAgreementUserRequest): Call<InformUsGetUserAgreementApiResponse> {
        return myBswRetrofitApi.getUserAgreement(getAgreementUserRequest.userId,
                getAgreementUserRequest.logValue,getAgreementUserRequest.appVer)
    }

    override fun updateUserAgreement(updateAgreementUserRequest: UpdateAgreementUserRequest): Call<String> {

        // The auth token is passed unchanged into the Authorization header, and no Bearer prefix
        // is added for this call.
        return myBswRetrofitApi.updateUserAgreement(updateAgreementUserRequest.userId,updateAgreementUserRequest.authToken,
                updateAgreementUserRequest.logValue,updateAgreementUserRequest.appVer)
    }

    override fun addAction(authToken: String, addActionRequest: AddActionRequest): Call<String> {

        // The Authorization value is the text Bearer, a space, and the token held in
        // addActionRequest. addActionUser becomes the request body.
        return myBswRetrofitApi.addAction("Bearer "+ addActionRequest.token,
                addActionRequest.addActionUser)
    }
}
