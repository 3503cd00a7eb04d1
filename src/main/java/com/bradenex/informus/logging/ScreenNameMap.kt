package com.bradenex.informus.logging

import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.google.gson.Gson
import timber.log.Timber
import java.io.InputStream
import java.nio.charset.Charset

object ScreenNameMap {

    /**
     * Built once on first access to this object, which reads the raw resource, so
     * MainApplication.instance must already be set.
     */
    private var map: HashMap<String, String> = buildMap(fetchScreenMapJsonFromRaw())

    /**
     * Searches for a screen name and returns either a mapped name or the original name if not found.
     * @param screenName The name of the screen for which to search
     * @return The name given to the screen from the map or the screenName argument if no name is
     * specified for it.
     */
    fun getName(screenName: String): String {
        // Keys missing from the map fall back to the input unchanged.
        return map[screenName] ?: screenName
    }

    /**
     * Creates a hashmap out of the screens.json data
     * @param jsonString The json in string format to convert to a map
     * @return The hash map screen name {android=ViewControllerClass, name=App Screen Name}
     */
    private fun buildMap(jsonString: String): HashMap<String, String> {
        val gson = Gson()

        val result = gson.fromJson(jsonString, ScreenMapResponse::class.java)

        // Logs only once a Timber tree has been planted.
        if (Timber.treeCount() > 0)
            Timber.d("num screens parsed:" + result.screens.size)

        val map = HashMap<String, String>()

        result.screens
            .filter { it.android.isNotEmpty() }
            .forEach { map[it.android] = it.name }

        return map
    }

    /**
     * Loads the screens.json file from the raw resource folder as a stream and returns a string.
     * @return The screens.json's data object as a string
     */
    private fun fetchScreenMapJsonFromRaw(): String {
        val inputStream = MainApplication.instance.resources.openRawResource(R.raw.screens)
        return inputStream.readTextAndClose()
    }
}

/**
 * An extension method to quickly read a text stream and close it
 * @param charset The character set to use when reading the text stream
 * @return The text stream as a string
 */
fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    // use closes the reader, and with it this stream, even if readText throws.
    return this.bufferedReader(charset).use { it.readText() }
}
