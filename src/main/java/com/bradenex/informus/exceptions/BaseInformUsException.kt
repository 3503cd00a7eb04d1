package com.bradenex.informus.exceptions

import java.io.IOException

/**
 * Common base of the app's own exceptions. It extends IOException so the web services, which
 * declare @Throws(IOException::class), can throw any of them. Defaults give an empty message and a
 * bare Throwable as cause, never null.
 */
open class BaseInformUsException(
        message: String = "",
        cause: Throwable = Throwable()
) : IOException(message, cause)
