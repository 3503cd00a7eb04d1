@file:JvmName("ScreenNameMapKt")

package com.bradenex.informus.logging

import java.io.InputStream
import java.nio.charset.Charset

/**
 * An extension method to quickly read a text stream and close it
 * @param charset The character set to use when reading the text stream
 * @return The text stream as a string
 */
fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String {
    // use closes the reader, and with it this stream, even if readText throws.
    return this.bufferedReader(charset).use { it.readText() }
}
