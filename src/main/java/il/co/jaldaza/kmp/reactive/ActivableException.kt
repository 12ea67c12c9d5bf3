/*
 * Internal exception that always carries both a message and a cause.
 */
package il.co.jaldaza.kmp.reactive

internal class ActivableException(message: String, cause: Throwable) : Exception(message, cause)
