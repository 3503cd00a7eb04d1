/*
 * Contract for fetching a user's attestation as a typed response, where network failures may
 * surface as IOException.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.models.userAttestation.GetUserAttestationResponse

import java.io.IOException

interface IInformUsGetUserAttestationService {
    @Throws(IOException::class)
    fun getUserAttestation(userId:String, applicationContext: Context?, userInfo: IInformUsUser): GetUserAttestationResponse
}
