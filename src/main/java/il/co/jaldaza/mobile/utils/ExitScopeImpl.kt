/*
 * Ends a scope early by throwing: exit() stores the value once and throws this scope's own
 * Throwable, and endExitScope() gets whatever the caller caught.
 */
package il.co.jaldaza.mobile.utils

internal class ExitScopeImpl<T> : ExitScope<T> {

    /**
     * Matched by identity, so throwables from other code or other scopes are rethrown rather than
     * read as an exit.
     */
    private val interruption = Throwable()
    private var resultValue: Option<T> = Option.empty()

    override fun exit(value: T): Nothing {
        when {
            resultValue.isPresent -> throw BadExitScopeError("Looks like exit() has already been called.")
        }
        resultValue = Option.of(value)
        throw interruption
    }

    fun endExitScope(throwable: Throwable): T {
        val value = resultValue
        when {
            throwable !== interruption -> when {
                value.isPresent -> throw BadExitScopeError("Exit scope end with an exception," +
                        " but even though has a result value.", throwable)
                else -> throw throwable
            }
            value.isPresent -> return value.getOrThrow() as T
            else -> throw BadExitScopeError("Missing a result value on the end of scope.")
        }
    }
}
