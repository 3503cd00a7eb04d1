/*
 * Dagger component backed by InformUsModule. It injects the listed activities and the logout
 * receiver, and it exposes the user manager. Because the component is @Singleton, each @Singleton
 * provider in the module yields one shared instance per component.
 */
package com.bradenex.informus.di

import com.bradenex.informus.activities.EnableFingerprintActivity
import com.bradenex.informus.activities.PhysicianActivity
import com.bradenex.informus.activities.SignInActivity
import com.bradenex.informus.activities.StaffActivity
import com.bradenex.informus.activities.TermsConditionsActivity
import com.bradenex.informus.models.authentication.IUserManager
import com.bradenex.informus.receivers.LogoutBroadcastReceiver

import dagger.Component

import javax.inject.Singleton

/**
 * A dependency injection component that exposes application-wide singletons to be injected downstream by DI services
 */
@Singleton
@Component(modules = [InformUsModule::class])
interface IInformUsComponent {
    fun inject(activity: SignInActivity)
    fun inject(activity: TermsConditionsActivity)
    fun inject(activity: PhysicianActivity)
    fun inject(activity: StaffActivity)
    fun inject(activity: EnableFingerprintActivity)
    fun inject(logoutBroadcastReceiver: LogoutBroadcastReceiver)
    /**
     * Provision accessor for the singleton user manager, for code that cannot take injection.
     */
    val userManager: IUserManager
}
