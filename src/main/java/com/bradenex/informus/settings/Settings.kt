/*
 * Reads and writes SettingsType values in Android SharedPreferences. The variant of the value or
 * default chooses the typed put or get call. An empty file name selects the app's default
 * preferences file, and any other name selects a private file of that name. Dates are kept as
 * epoch-millisecond longs.
 */
package com.bradenex.informus.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import java.util.Date

class Settings(private val context: Context) : ISettings {
    /**
     * Callers may omit fileName. The interface default of "" then routes to the default
     * preferences file.
     */
    override fun getValueOrDefault(key: String, defaultValue: SettingsType, fileName: String): SettingsType? {
        return getValueOrDefaultCore(getSharedPreference(fileName), key, defaultValue)
    }

    override fun addOrUpdateValue(key: String, value: SettingsType, fileName:String) {
        val editor: SharedPreferences.Editor = getSharedPreference(fileName).edit()

        // A DateType is saved with putLong. Reading the same key with a LongType default therefore
        // returns the raw milliseconds.
        when (value) {
            is SettingsType.IntType -> editor.putInt(key, value.intValue)
            is SettingsType.LongType -> editor.putLong(key, value.longValue)
            is SettingsType.BoolType -> editor.putBoolean(key, value.boolValue)
            is SettingsType.StringType -> editor.putString(key, value.stringValue)
            is SettingsType.FloatType -> editor.putFloat(key, value.floatValue)
            is SettingsType.DateType -> editor.putLong(key, value.dateValue.time)
        }

        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value in memory.
        editor.apply()
    }

    private fun getSharedPreference(fileName: String): SharedPreferences {
        // If no filename is provided we will use the default file name
        // PreferenceManager.getDefaultSharedPreferences is file name agnostic
        if (fileName.isEmpty()) {
            return PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
    }

    /**
     * The default decides which getter runs. If the key holds another type, the SharedPreferences
     * getter throws ClassCastException.
     */
    private fun getValueOrDefaultCore(sharedPreferences: SharedPreferences, key: String, defaultValue: SettingsType): SettingsType? {
        var setting : SettingsType? = null

        when (defaultValue) {
            is SettingsType.IntType -> setting = SettingsType.IntType(sharedPreferences.getInt(key, defaultValue.intValue))
            is SettingsType.LongType -> setting = SettingsType.LongType(sharedPreferences.getLong(key, defaultValue.longValue))
            is SettingsType.BoolType -> setting = SettingsType.BoolType(sharedPreferences.getBoolean(key, defaultValue.boolValue))
            is SettingsType.StringType -> setting = SettingsType.StringType(sharedPreferences.getString(key, defaultValue.stringValue)!!)
            is SettingsType.FloatType -> setting = SettingsType.FloatType(sharedPreferences.getFloat(key, defaultValue.floatValue))
            is SettingsType.DateType -> {
                // For dates the default's own value is never returned. A missing key yields null,
                // while a key stored as 86400000 yields a date one day after the epoch.
                if (!sharedPreferences.contains(key))
                    return setting

                // The fallback of 0 is unreachable here, because contains was checked just above.
                val temp = sharedPreferences.getLong(key, 0)
                // A date before 1970 is stored as a negative value and read back as it is.
                setting = SettingsType.DateType(Date(temp))
            }

        }

        return setting
    }
}
