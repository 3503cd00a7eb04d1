package com.bradenex.informus.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Get this date time (callers pass the current one) on RFC-1123 style format.
 */
fun Date.getCurrentDateTime(): String {
    // RFC-1123 takes English day and month names and the time in GMT, whatever the device's settings.
    val sdf = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("GMT")
    return sdf.format(this)
}
