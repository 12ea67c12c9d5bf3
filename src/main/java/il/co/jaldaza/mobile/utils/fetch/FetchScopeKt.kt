/*
 * fetch() runs a block on an exit scope: result() on a Loading or Failure exits early with it, and
 * that becomes the fetch's value.
 */
package il.co.jaldaza.mobile.utils.fetch

import il.co.jaldaza.mobile.utils.ExitScope
import il.co.jaldaza.mobile.utils.createExitScope
import il.co.jaldaza.mobile.utils.endExitScope

fun <T> fetch(block: FetchScope.() -> T): Fetch<T> {
    return try {
        val scope = createExitScope<Fetch<*>>()
        try {
            val result: T = createFetchScope(scope).block()
            // Success also leaves through exit(), so the catch below reads every outcome.
            scope.exit(Success(result))
        } catch (throwable: Throwable) {
            @Suppress("UNCHECKED_CAST")
            scope.endExitScope(throwable) as Fetch<T>
        }
    } catch (throwable: Throwable) {
        // Other throwables, say an IOException from the block that endExitScope rethrows, become
        // Failure.
        Failure(throwable)
    }
}

internal fun <R> ExitScope<in Fetch<*>>.resultOrExit(fetch: Fetch<R>) = when (fetch) {
    is Success -> fetch.result
    is Loading -> exit(fetch)
    is Failure -> exit(fetch)
}

private fun createFetchScope(exitScope: ExitScope<in Fetch<*>>): FetchScopeImpl =
        FetchScopeImpl(exitScope)
