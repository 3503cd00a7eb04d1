/*
 * Keeps the saved username, the signed-in user's name and password, and that user's refresh token,
 * auth token and expiry as string entries in a SecureSharedPreference, each under its own fixed
 * key. initialize must run before any property or setter here is used, because the backing store
 * is a lateinit field and an earlier access throws. Each getter returns the stored string, or its
 * default when the key has never been written. The token and expiry values are only written
 * through their setters.
 */
package com.bradenex.informus

import android.content.Context

import com.bradenex.informus.storage.PreferenceType.StringType
import com.bradenex.informus.storage.SecureSharedPreference

object SecureStorage {

    // SECURE STORAGE =======================================================================

    private lateinit var secureStorage: SecureSharedPreference
    /**
     * Call once with a Context before any value below is read or written.
     */
    fun initialize(applicationContext: Context) {
        secureStorage = SecureSharedPreference(applicationContext)
    }

    private val savedUserNameKey = "informus_savedUserNameKey"
    /**
     * Handed to getValueOrDefault and returned by the getter while nothing is stored under the
     * key.
     */
    private val savedUserNameDefault = ""
    /**
     * The saved username
     */
    var savedUserName: String
        get() = (secureStorage.getValueOrDefault(savedUserNameKey, StringType(savedUserNameDefault)) as StringType).stringValue
        set(value) = secureStorage.addOrUpdateValue(savedUserNameKey, StringType(value))

    private val signedInUserNameKey = "informus_signedInUserNameKey"
    private val signedInUserNameDefault = ""
    /**
     * The username of the signed in user
     */
    var signedInUserName: String
        get() = (secureStorage.getValueOrDefault(signedInUserNameKey, StringType(signedInUserNameDefault)) as StringType).stringValue
        set(value) = secureStorage.addOrUpdateValue(signedInUserNameKey, StringType(value))

    private val signedInUserPasswordKey = "informus_signedInUserPasswordKey"
    private val signedInUserPasswordDefault = ""
    /**
     * The password of the signed in user
     */
    var signedInUserPassword: String
        get() = (secureStorage.getValueOrDefault(signedInUserPasswordKey, StringType(signedInUserPasswordDefault)) as StringType).stringValue
        set(value) = secureStorage.addOrUpdateValue(signedInUserPasswordKey, StringType(value))

    private val signedInUserRefreshTokenKey = "informus_signedInUserRefreshTokenKey"
    private val signedInUserRefreshTokenDefault = ""

    /**
     * Each call replaces any token stored earlier under the same key.
     */
    fun setSignedInUserRefreshToken(value: String) {
        secureStorage.addOrUpdateValue(signedInUserRefreshTokenKey, StringType(value))
    }

    private val signedInUserAuthTokenKey = "informus_signedInUserAuthTokenKey"
    private val signedInUserAuthTokenDefault = ""

    fun setSignedInUserAuthToken(value: String) {
        secureStorage.addOrUpdateValue(signedInUserAuthTokenKey, StringType(value))
    }

    private val signedInUserExpiresKey = "informus_signedInUserExpiresKey"
    private val signedInUserExpiresDefault = ""

    /**
     * The expiry is kept as text, in whatever format the caller passes in.
     */
    fun setSignedInUserExpires(value: String) {
        secureStorage.addOrUpdateValue(signedInUserExpiresKey, StringType(value))
    }
}
