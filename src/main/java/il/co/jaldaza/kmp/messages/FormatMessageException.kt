/*
 * Wraps a formatting failure with the pattern excerpt and arguments.
 */
package il.co.jaldaza.kmp.messages

internal class FormatMessageException(message: String, cause: Throwable) :
        Exception(message, cause)
