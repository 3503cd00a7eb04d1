/*
 * Keeps key/value pairs encrypted through SecuredPreferenceStore. Construction initializes the
 * library, takes its shared instance, and installs a recovery handler that shows a toast before
 * falling back to the default recovery. Writes and reads dispatch on the PreferenceType variant.
 * Writes are committed synchronously.
 */
package com.bradenex.informus.storage

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import devliving.online.securedpreferencestore.DefaultRecoveryHandler
import devliving.online.securedpreferencestore.SecuredPreferenceStore

import java.security.KeyStore

// Sets up an object responsible for access and storage of encrypted data
class SecureSharedPreference(val context: Context) {

    private var prefStore: SecuredPreferenceStore

    init {
        // init has to run before getSharedInstance on the next line.
        SecuredPreferenceStore.init(context.applicationContext, DefaultRecoveryHandler())
        prefStore = SecuredPreferenceStore.getSharedInstance()

        // When encryption keys are invalidated, just drop what we had and start over
        SecuredPreferenceStore.setRecoveryHandler(object : DefaultRecoveryHandler() {
            override fun recover(e: Exception, keyStore: KeyStore, keyAliases: List<String>, preferences: SharedPreferences): Boolean {
                // The toast uses the constructor's context rather than the application context
                // held by the store.
                Toast.makeText(context, "Encryption key got invalidated, will try to start over.", Toast.LENGTH_SHORT).show()

                // The outcome of recovery is left entirely to the default handler.
                return super.recover(e, keyStore, keyAliases, preferences)
            }
        })
    }

    fun addOrUpdateValue(key: String, value: PreferenceType) {
        val editor: SecuredPreferenceStore.Editor = prefStore.edit()

        when (value) {
            is PreferenceType.IntType -> editor.putInt(key, value.intValue)
            is PreferenceType.LongType -> editor.putLong(key, value.longValue)
            is PreferenceType.BoolType -> editor.putBoolean(key, value.boolValue)
            is PreferenceType.StringType -> editor.putString(key, value.stringValue)
            is PreferenceType.FloatType -> editor.putFloat(key, value.floatValue)
        }

        // commit blocks the calling thread until the data is written, and its result is ignored.
        editor.commit()
    }

    /**
     * For a missing key, the default's value is returned inside a new wrapper of the same variant.
     */
    fun getValueOrDefault(key: String, defaultValue: PreferenceType): PreferenceType  {
        return when (defaultValue) {
            is PreferenceType.IntType -> PreferenceType.IntType(prefStore.getInt(key, defaultValue.intValue))
            is PreferenceType.LongType -> PreferenceType.LongType(prefStore.getLong(key, defaultValue.longValue))
            is PreferenceType.BoolType -> PreferenceType.BoolType(prefStore.getBoolean(key, defaultValue.boolValue))
            is PreferenceType.StringType -> PreferenceType.StringType(prefStore.getString(key, defaultValue.stringValue)!!)
            is PreferenceType.FloatType -> PreferenceType.FloatType(prefStore.getFloat(key, defaultValue.floatValue))
        }
    }
}
