package il.co.jaldaza.mobile.utils

/**
 * An error in the exit scope logic (e.g. exit() called twice)
 */
internal class BadExitScopeError(message: String, cause: Throwable? = null) : Error(message, cause)
