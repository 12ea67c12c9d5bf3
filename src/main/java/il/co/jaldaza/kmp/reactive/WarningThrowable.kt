package il.co.jaldaza.kmp.reactive

/**
 * Private to this file, so it can only be thrown from here.
 */
private class WarningThrowable(message: String) : Throwable(message)
