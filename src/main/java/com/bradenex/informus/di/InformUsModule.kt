/*
 * Supplies the app's singletons to the component. One Retrofit-backed health API is built with a
 * logging OkHttp client. The auth, attestation and agreement services all receive that same API
 * instance and the singleton connectivity service. The module also provides the validator, a user
 * manager holding a fresh InformUsUser, and the resources wrapper.
 */
package com.bradenex.informus.di

import com.bradenex.informus.app.IInformUsResources
import com.bradenex.informus.app.InformUsResources
import com.bradenex.informus.models.authentication.IUserManager
import com.bradenex.informus.models.authentication.InformUsUser
import com.bradenex.informus.models.authentication.UserManager
import com.bradenex.informus.validators.AuthenticationValidator
import com.bradenex.informus.validators.IAuthenticationValidator
import com.bradenex.informus.webapi.ConnectivityService
import com.bradenex.informus.webapi.IConnectivityService
import com.bradenex.informus.webapi.IInformUsGetUserAgreementService
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService
import com.bradenex.informus.webapi.IInformUsHealthApi
import com.bradenex.informus.webapi.IInformUsHealthAuthService
import com.bradenex.informus.webapi.IMyBSWHealthApiRetrofit
import com.bradenex.informus.webapi.InformUsGetUserAgreementService
import com.bradenex.informus.webapi.InformUsGetUserAttestationService
import com.bradenex.informus.webapi.InformUsHealthApi
import com.bradenex.informus.webapi.InformUsHealthAuthService
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * The application-wide dependency-injection service
 */
@Module
class InformUsModule {

    @Provides
    @Singleton
    fun providesConnectivityService(): IConnectivityService {
        return ConnectivityService()
    }

    @Provides
    @Singleton
    fun provideMyBswHealthApi(): IInformUsHealthApi {
        // Gson parses date fields with this fixed pattern. Lenient mode lets it accept JSON that
        // strict parsing would reject.
        val gson = GsonBuilder()
                .setDateFormat("EEE, d MMM yyyy HH:mm:ss z")
                .setLenient()
                .create()

        // The base URL comes from the informus.api.url system property and falls back to the
        // default when that property is unset. Retrofit requires the base URL to end with a slash.
        val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("informus.api.url", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(buildHttpClientWithLogging())
                .build()

        // Retrofit generates the implementation of the interface, and InformUsHealthApi wraps it.
        return InformUsHealthApi(retrofit.create(IMyBSWHealthApiRetrofit::class.java))
    }

    private fun buildHttpClientWithLogging(): OkHttpClient {

        // Two application interceptors are chained here. The BASIC one logs request and response
        // lines at info level under one tag. The BODY one logs headers and bodies at debug level
        // under a second tag. As a result, each call is logged by both.
        val infoLogger = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.tag("OkHttp").i(it) })
        infoLogger.level = HttpLoggingInterceptor.Level.BASIC

        val bodyLogger = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.tag("OkHttpDetails").d(it) })
        bodyLogger.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(infoLogger)
        builder.addInterceptor(bodyLogger)
        // Reads may take up to 30 seconds, while connecting is capped at 5 seconds.
        builder.readTimeout(30000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS)
        return builder.build()
    }

    /**
     * Dagger resolves both parameters from the singleton providers above, so every service shares
     * one API and one connectivity service.
     */
    @Provides
    @Singleton
    fun provideMyBswHealthAuthService(informUsHealthApi: IInformUsHealthApi, connectivityService: IConnectivityService): IInformUsHealthAuthService {
        return InformUsHealthAuthService(informUsHealthApi, connectivityService)
    }

    @Provides
    @Singleton
    fun provideGetUserAttestationService(informUsHealthApi: IInformUsHealthApi, connectivityService: IConnectivityService): IInformUsGetUserAttestationService {
        return InformUsGetUserAttestationService(informUsHealthApi, connectivityService)
    }

    @Provides
    @Singleton
    fun provideGetUserAgreementService(informUsHealthApi: IInformUsHealthApi, connectivityService: IConnectivityService): IInformUsGetUserAgreementService {
        return InformUsGetUserAgreementService(informUsHealthApi, connectivityService)
    }

    @Provides
    @Singleton
    fun providesAuthenticationValidator(): IAuthenticationValidator {
        return AuthenticationValidator()
    }

    @Provides
    @Singleton
    fun provideUserManager(): IUserManager {
        // The user manager starts with a new, empty InformUsUser. As a singleton, it holds the
        // only user state in the component.
        return UserManager(InformUsUser())
    }

    @Provides
    @Singleton
    fun provideAppResources(): IInformUsResources {
        return InformUsResources()
    }

}
