/*
 * Value kinds for SecureSharedPreference. These mirror SettingsType but have no date variant, so
 * five cases are covered.
 */
package com.bradenex.informus.storage

sealed class PreferenceType {
    class IntType(val intValue: Int) : PreferenceType()
    class LongType(val longValue: Long) : PreferenceType()
    class StringType(val stringValue: String) : PreferenceType()
    class FloatType(val floatValue: Float) : PreferenceType()
    class BoolType(val boolValue: Boolean) : PreferenceType()
}
