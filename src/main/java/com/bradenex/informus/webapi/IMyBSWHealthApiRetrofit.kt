/*
 * Declares the raw HTTP endpoints for Retrofit to implement: a form-encoded login, two GET lookups
 * keyed by a userId query parameter, a form-encoded agreement update, and an action post with a
 * request body. Every call asks for JSON, and the three user-scoped calls send LogValue and AppVer
 * as per-request headers.
 */
package com.bradenex.informus.webapi

import com.bradenex.informus.models.authentication.AddActionUser
import com.bradenex.informus.models.authentication.InformUsAuthApiResponse
import com.bradenex.informus.models.userAgreement.InformUsGetUserAgreementApiResponse
import com.bradenex.informus.models.userAttestation.InformUsGetUserAttestationApiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface IMyBSWHealthApiRetrofit {
    /**
     * The leading slash makes this path resolve from the host root, while the api paths below
     * resolve against the base URL.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/login")
    fun authenticateUser(@Field("grant_type") grant_type: String,
                         @Field("username") username : String,
                         @Field("password") password: String): Call<InformUsAuthApiResponse>

    @GET("api/Staff/GetAttestation")
    @Headers("Accept: application/json")
    fun getUserAttestation(@Query(value="userId") userId:String,
                           @Header("LogValue") logValue:String,
                           @Header("AppVer") appVer:String): Call<InformUsGetUserAttestationApiResponse>


    @GET("api/Feedback/GetAgreement")
    @Headers("Accept: application/json")
    fun getUserAgreement(@Query(value="userId")  userId:String,
                         @Header("LogValue") logValue:String,
                         @Header("AppVer") appVer:String): Call<InformUsGetUserAgreementApiResponse>

    /**
     * FormUrlEncoded needs at least one Field, which here is userId. The token goes into the
     * Authorization header exactly as given.
     */
    @FormUrlEncoded
    @POST("api/Feedback/UpdateAgreement")
    @Headers("Accept: application/json")
    fun updateUserAgreement(@Field("userId") userId: String,
                            @Header("Authorization") authToken: String,
                            @Header("LogValue") logValue:String,
                            @Header("AppVer") appVer:String): Call<String>

    /**
     * The body is serialized by whichever converter the Retrofit instance was built with.
     */
    @POST("api/user/addAction")
    @Headers("Accept: application/json")
    fun addAction(@Header("Authorization") authToken: String,
                  @Body addActionUser: AddActionUser) : Call<String>
}
