package il.co.jaldaza.mobile.utils.fetch

/**
 * UiTryException is created only to print a stack trace for an error caught by [uiTry][uiTry].
 * It carries the original exception as its cause.
 */
internal class UiTryException(e: Throwable) : RuntimeException("Error on uiTry: ${e.message ?: e}", e)
