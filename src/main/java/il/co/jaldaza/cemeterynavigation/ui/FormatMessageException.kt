/*
 * A Throwable that carries a message and the cause it wraps.
 */
package il.co.jaldaza.cemeterynavigation.ui

internal class FormatMessageException(message: String, cause: Throwable) : Throwable(message, cause)
