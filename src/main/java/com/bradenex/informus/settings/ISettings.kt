/*
 * Contract for reading and writing typed settings, optionally in a named file.
 */
package com.bradenex.informus.settings

interface ISettings {
    fun getValueOrDefault(key: String, defaultValue: SettingsType, fileName: String = ""): SettingsType?
    fun addOrUpdateValue(key: String, value: SettingsType, fileName: String = "")
}
