package il.co.jaldaza.kmp.reactive

/**
 * Printed, not thrown, to show where a warning came from.
 */
internal class WarningThrowable(message: String) : Throwable(message)
