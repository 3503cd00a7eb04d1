package com.bradenex.informus.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Get current date time on RFC-1123 style format.
 */
fun Date.getCurrentDateTime(): String {
    // The pattern uses the default locale and the default time zone, yet appends a literal GMT, so
    // the text is only true GMT when the device zone is GMT.
    val sdf = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.getDefault())
    // The receiver date is ignored; the result is always the current time.
    val calendar = Calendar.getInstance()
    return sdf.format(calendar.time)
}
