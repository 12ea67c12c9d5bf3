/*
 * exitScope() runs a block ending in exit() and turns the caught interruption into the exit value.
 */
package il.co.jaldaza.mobile.utils

@Suppress("UNCHECKED_CAST")
fun <T> createExitScope(): ExitScope<T> =
        ExitScopeImpl<T>() as ExitScope<T>

/**
 * Only works on scopes from createExitScope, as it casts to ExitScopeImpl.
 */
fun <T> ExitScope<in T>.endExitScope(throwable: Throwable): T =
        (this as ExitScopeImpl<T>).endExitScope(throwable)

inline fun <T> exitScope(block: ExitScope<T>.() -> Nothing): T {
    val scope = createExitScope<T>()
    return try {
        block(scope)
    } catch (throwable: Throwable) {
        scope.endExitScope(throwable)
    }
}
