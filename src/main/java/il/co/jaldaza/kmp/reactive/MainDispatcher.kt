/*
 * Resolves the main and immediate main coroutine dispatchers once, by creating each and running an
 * empty task on it, and falls back to an alternative when either step throws. The immediate
 * dispatcher falls back to the resolved main dispatcher, and the accessor functions return these
 * cached values.
 */
package il.co.jaldaza.kmp.reactive

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

private val mainDispatcher: CoroutineDispatcher = dispatcherOrAlternative(
    name = "main",
    create = {Dispatchers.Main},
    alternative = {newSingleThreadContext("alternative-main")}
)

/**
 * Declared after mainDispatcher so that its fallback reads an already initialized value.
 */
private val immediateMainDispatcher: CoroutineDispatcher = dispatcherOrAlternative(
    name = "immediate",
    create = { Dispatchers.Main.immediate },
    alternative = {mainDispatcher}
)

// Creates the dispatcher and runs an empty task on it; if either throws, the alternative is used instead.
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
private fun dispatcherOrAlternative(name: String, create:()->CoroutineDispatcher, alternative: ()->CoroutineDispatcher): CoroutineDispatcher {
    var dispatcher: CoroutineDispatcher
    try {
        dispatcher = create()
        runBlocking {
            // The probe waits at most one millisecond, and a timeout gives null instead of
            // throwing, so a slow dispatcher still counts as usable.
            withTimeoutOrNull(1) {
                CoroutineScope(dispatcher).async { }.await()
            }
        }
    } catch (error: Throwable) {
        System.err.println("Failed to setup $name dispatchers, an alternative dispatcher has been set up instead. reason: $error")
        dispatcher = alternative()
    }
    return dispatcher
}

internal fun mainDispatcher() = mainDispatcher

internal fun immediateMainDispatcher() = immediateMainDispatcher

/**
 * Passes the context and block unchanged to runBlocking.
 */
@ExperimentalCoroutinesApi
fun <T> runBlocking0(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
): T = runBlocking(context, block)

/**
 * Always reports true, whatever thread reads it.
 */
internal val isMainThread: Boolean
    get() = true
