/*
 * Runs a block that unwraps Fetch values: the first Loading or Failure reached through result()
 * ends the block and becomes the answer, else the block's value is wrapped in Success.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

interface FetchScope {
    fun <T> Fetch<T>.result(): T
}

private inline fun <reified T> withExit(block: ExitScope<T>.() -> Nothing): T =
    ExitScopeImpl<T>().run {
        try {
            block()
        } catch (t: Throwable) {
            endScope(t)
        }
    }

internal fun <R> ExitScope<Fetch<*>>.resultOrExit(fetch: Fetch<R>): R =
    when (fetch) {
        is Success -> fetch.result
        is Loading -> exit(fetch)
        is Failure -> exit(fetch)
    }

/**
 * Success also leaves through exit, so endScope returns it; exceptions thrown by the block itself
 * are rethrown by endScope and end up in Failure.
 */
fun <T> fetch(block: FetchScope.() -> T): Fetch<T> = try {
    withExit<Fetch<T>> {
        @Suppress("UNCHECKED_CAST")
        exit(Success(block(FetchScopeImpl(this as ExitScope<Fetch<*>>))))
    }
} catch (error: Throwable) {
    Failure(error)
}
