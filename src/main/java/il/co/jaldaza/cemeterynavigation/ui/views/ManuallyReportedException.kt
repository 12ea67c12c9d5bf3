/*
 * Wraps any throwable as the cause of a distinct internal exception type.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

internal class ManuallyReportedException(cause: Throwable) : Exception(cause)
