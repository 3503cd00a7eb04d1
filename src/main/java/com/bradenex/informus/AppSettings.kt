/*
 * Keeps app-wide preferences behind typed properties. Each property reads or writes one key in the
 * shared Settings store, wrapped in a SettingsType. Reads pass a typed default to
 * getValueOrDefault and cast the result back, so a key must only ever hold the wrapper type its
 * property uses. initialize must run before any property is touched. The installation id is
 * generated on its first read and written back, so later reads return the same value.
 */
package com.bradenex.informus

import android.content.Context
import com.bradenex.informus.settings.ISettings
import com.bradenex.informus.settings.Settings
import com.bradenex.informus.settings.SettingsType
import java.util.UUID

/**
 * Application Settings
 */
object AppSettings {
    /**
     * Assigned only by initialize; any property read or write before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appSettings: Settings

    private val installationIdKey: String = "informus_installId"
    /**
     * Also serves as the marker the installationId getter compares against to tell that no id has
     * been generated yet.
     */
    private val installationIdDefault: String = ""

    /**
     * Default for shouldSaveUserName, so the user name is saved until the setting is turned off.
     */
    private val rememberMeKeyDefault = true
    private val shouldSaveUserNameKey = "informus_shouldSaveUserNameKey"

    private val hasUserLoggedInBeforeKey = "informus_hasUserLoggedInBeforeKey"
    private val hasUserLoggedInBeforeDefault = false

    private val shouldLogInWithFingerprintKey = "informus_shouldLogInWithFingerprintKey"
    private val shouldLogInWithFingerprintDefault = false

    private val isFirstTimeRunningKey = "informus_isFirstTimeRunningKey"
    private val isFirstTimeRunningDefault = true

    fun initialize(applicationContext: Context) {
        appSettings = Settings(applicationContext)
    }

    var installationId: String
        get() {
            // The cast throws ClassCastException if this key holds a SettingsType other than
            // StringType.
            var storageValue = appSettings.getValueOrDefault(
                    installationIdKey,
                    SettingsType.StringType(installationIdDefault)
            ) as SettingsType.StringType

            // Generate and persist a new id the first time it is requested
            if (storageValue.stringValue == installationIdDefault) {
                // A stored value equal to the default means no id exists yet, so a random UUID is
                // created here.
                storageValue = SettingsType.StringType(UUID.randomUUID().toString())
                // Persisting through the setter is what keeps the id stable; without it each read
                // would return a fresh UUID.
                this.installationId = storageValue.stringValue
            }

            return storageValue.stringValue
        }
        set(value) {
            this.appSettings.addOrUpdateValue(installationIdKey, SettingsType.StringType(value))
        }

    var shouldSaveUserName: Boolean
        get() = (appSettings.getValueOrDefault(
                shouldSaveUserNameKey, SettingsType.BoolType(rememberMeKeyDefault)
        ) as SettingsType.BoolType).boolValue
        set(value) {
            this.appSettings.addOrUpdateValue(shouldSaveUserNameKey, SettingsType.BoolType(value))
        }

    var hasUserLoggedInBefore: Boolean
        get() = (appSettings.getValueOrDefault(
                hasUserLoggedInBeforeKey, SettingsType.BoolType(hasUserLoggedInBeforeDefault)
        ) as SettingsType.BoolType).boolValue
        set(value) {
            this.appSettings.addOrUpdateValue(hasUserLoggedInBeforeKey, SettingsType.BoolType(value))
        }

    var shouldLogInWithFingerprint: Boolean
        get() = (appSettings.getValueOrDefault(
                shouldLogInWithFingerprintKey, SettingsType.BoolType(shouldLogInWithFingerprintDefault)
        ) as SettingsType.BoolType).boolValue
        set(value) {
            this.appSettings.addOrUpdateValue(shouldLogInWithFingerprintKey, SettingsType.BoolType(value))
        }
}
