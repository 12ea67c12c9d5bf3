/*
 * Bridges the lifetime-based reactive types to coroutines. It launches work on main-thread scopes,
 * turns LiveData and Observable into flows or collected channels, and converts between Lifetime
 * and Job in both directions, so subscriptions end when the owning coroutine's Job is cancelled.
 */
package il.co.jaldaza.kmp.reactive

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

private val mainScope = MainScope() + mainDispatcher()
private val immediateMainScope = MainScope() + immediateMainDispatcher()

/**
 * Immediate is the default: null or true picks the immediate main scope, while false picks the
 * ordinary main dispatcher scope.
 */
fun launchOnMain(
    immediate: Boolean? = null,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = (if (immediate ?: true) immediateMainScope else mainScope).launch(context, block = block)

fun <T> funIdentity() = { it: T -> it }
val funTruePredicate: (Any?) -> Boolean = { true }

/**
 * A JobLifetime returns its own job. Any other lifetime gets a fresh Job that doOnLifetimeEnd
 * cancels.
 */
fun Lifetime.toJob(): Job = if (this is JobLifetime) job else Job().also { job -> doOnLifetimeEnd { job.cancel() } }

fun <T> LiveData<out T>.toObservable(): Observable<T> = object : Observable<T> {
    override fun subscribe(lifetime: Lifetime, action: (T) -> Unit) {
        this@toObservable.observe(lifetime, action)
    }
}
fun <T> LiveData<out T>.asFlow(): Flow<T> = LiveDataFlow(this)
fun <T> Observable<out T>.asFlow(): Flow<T> = ObservableFlow(this)

suspend fun <E> Observable<out E>.collect(action: suspend (value: E) -> Unit) {
    val channel = Channel<E>(Channel.UNLIMITED)
    // Unlimited capacity keeps offer from rejecting values for lack of room. The subscription
    // lasts as long as the collecting coroutine's Job.
    subscribe(coroutineContext.asLifetime()) { channel.offer(it) }
    channel.consumeEach {
        action(it)
    }
    // unreachable
    throw Error("Observable channel should not end.")
}

fun disposableHandle(dispose: () -> Unit) = object : DisposableHandle {
    override fun dispose() {
        dispose.invoke()
    }
}

private fun Job.asLifetime(): Lifetime = JobLifetime(this)
/**
 * Without a Job in the context, the lifetime never ends.
 */
fun CoroutineContext.asLifetime(): Lifetime = this[Job]?.asLifetime() ?: Lifetime.forever

fun Lifetime.throwLifetimeEndException(): Nothing = throw IllegalStateException("Lifetime end. lifetime: $this")

@Deprecated("", ReplaceWith("Lifetime"))
typealias DisposeScope = Lifetime

@Deprecated("Prefer using explicit variable to the Lifetime")
val Lifetime.scopeDispose: Lifetime
    get() = this
