package com.bradenex.informus.extensions

/**
 * Convert Minutes to millisecond.
 */
fun Int.minutesToMilliSeconds(): Long = (this * 60 * 1000).toLong()
