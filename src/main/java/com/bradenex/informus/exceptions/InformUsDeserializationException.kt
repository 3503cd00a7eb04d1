/*
 * Exception type under BaseInformUsException, final, with the same defaulted message and cause.
 */
package com.bradenex.informus.exceptions

class InformUsDeserializationException(
        message: String = "",
        cause: Throwable = Throwable()
) : BaseInformUsException(message, cause)
