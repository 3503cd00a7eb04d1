/*
 * Closed set of value kinds Settings stores. The when blocks in Settings handle all six variants
 * and need no else branch.
 */
package com.bradenex.informus.settings

import java.util.Date

sealed class SettingsType {
    class IntType(val intValue: Int) : SettingsType()
    class LongType(val longValue: Long) : SettingsType()
    class StringType(val stringValue: String) : SettingsType()
    class FloatType(val floatValue: Float) : SettingsType()
    class BoolType(val boolValue: Boolean) : SettingsType()
    class DateType(val dateValue: Date) : SettingsType()
}
