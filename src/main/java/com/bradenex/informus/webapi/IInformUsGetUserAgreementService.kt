/*
 * Contract for reading a user's agreement and for updating it. Only the update takes an auth
 * token, and it returns the server's reply as a plain string. Either call may throw IOException.
 */
package com.bradenex.informus.webapi

import android.content.Context

import com.bradenex.informus.models.authentication.IInformUsUser
import com.bradenex.informus.models.userAgreement.GetUserAgreementResponse

import java.io.IOException

interface IInformUsGetUserAgreementService {
    @Throws(IOException::class)
    fun getUserAgreement(userId:String, applicationContext: Context?, userInfo: IInformUsUser): GetUserAgreementResponse

    @Throws(IOException::class)
    fun updateUserAgreement(userId:String, authToken: String, applicationContext: Context?,
                            userInfo: IInformUsUser): String
}
