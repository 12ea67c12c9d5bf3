package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import kotlin.coroutines.resume
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine

interface LiveData<out T> {
    fun currentValue(): T

    val onChange: Observable<T>

    /**
     * Observes with no initial value option supplied.
     */
    fun observe(lifetime: Lifetime, action: (T) -> Unit) = observe(lifetime, action, Option.empty())
}

/**
 * One shared instance serves every null constant, whatever its type parameter, since a null value
 * carries no type.
 */
private val ConstLiveDataNull = ConstLiveDataImpl<Any?>(null)

/**
 * Observes the given [LiveData] with the given [action], and will not call [action] on the first update
 * when the current value equals the given [lastValue].
 *
 * The convention in ReactiveEs, is that observers are notified on their first update for an already active live data.
 * To support these notifications, while not triggering the [action] if it already has access to the [lastValue],
 * this function compares the current value against [lastValue] before sending that first update.
 *
 * - Observation will only occur for the lifetime of the given [lifetime].
 */
fun <T> LiveData<T>.observe(lifetime: Lifetime, action: (T) -> Unit, lastValue: Option<T>) {
    // Tracks whether the deferred first update is still due; any real change or the end of the
    // lifetime cancels it.
    val observer = object {
        private var needsFirstUpdate = true
        fun notifyFirstUpdate() {
            needsFirstUpdate = false
        }

        fun sendFirstUpdate() {
            if (needsFirstUpdate) {
                needsFirstUpdate = false
                val value = this@observe.currentValue()
                // Skips the action when the caller already holds this exact value, for example
                // lastValue of 5 and a current value of 5.
                if (!lastValue.contains(value)) {
                    action(value)
                }
            }
        }
    }
    onChange.subscribe(lifetime) {
        // A real change already delivered the current value, so the deferred first update must not
        // repeat it.
        observer.notifyFirstUpdate()
        action(it)
    }
    // Once the lifetime has ended the action must not run, so the pending first update is dropped.
    lifetime.doOnLifetimeEnd {
        observer.notifyFirstUpdate()
    }
    // The first update is deferred to the main thread; if a change or the lifetime end arrives
    // first, it is skipped.
    launchOnMain(immediate = true) {
        observer.sendFirstUpdate()
    }
}

/**
 * Same as [Mutable.value] just safe to call on background threads.
 */
fun <T> Mutable<T>.postValue(value: T) {
    launchOnMain {
        this@postValue.value = value
    }
}

/**
 * Awaits for the provided [LiveData] emit an item that satisfies the [predicate] function.
 * Note that it ends the lifetime of the observation as soon as the first matching item was emitted.
 */
suspend fun <T> LiveData<T>.awaitValue(predicate: (T) -> Boolean): T {
    // Fast path: a readable current value that already matches returns without subscribing or
    // suspending.
    if (this is FieldLiveData && this.canUseValue()) {
        val value = this.value
        if (predicate(value)) {
            return value
        }
    }

    val lifetime = manualLifetime()
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { lifetime.endLifetime() }
        this.observe(lifetime) { value ->
            if (predicate(value)) {
                // Resumes before ending the lifetime, so this observer stops receiving later
                // values after the first match.
                continuation.resume(value)
                lifetime.endLifetime()
            }
        }
    }
}

suspend fun <T> LiveData<T>.awaitValue(): T {
    // With an always-true predicate this returns the first value observed.
    return awaitValue(funTruePredicate)
}

/**
 * Waits the given [delayMillis] millis, then waits until the given [LiveData] has emitted a value
 * and returns the last value that it emitted.
 */
suspend fun <T> LiveData<T>.awaitValue(delayMillis: Long): T {
    val lifetime = manualLifetime()
    var lastValue = Option.empty<T>()
    val lastValueSet = MutableLiveData(false)
    // The observation is kept for the whole call; only the latest value seen by the end of the
    // delay is returned.
    observe(lifetime) {
        lastValue = Option.of(it)
        lastValueSet.value = true
    }
    try {
        delay(delayMillis)
        // Suspends until at least one value has been observed, so getOrThrow below has a value to
        // return.
        lastValueSet.awaitValue { it }
        return lastValue.getOrThrow()
    } finally {
        lifetime.endLifetime()
    }
}

fun <T> ConstLiveData(value: T?): LiveData<T> {
    @Suppress("UNCHECKED_CAST")
    return if (value == null) ConstLiveDataNull as LiveData<T> else ConstLiveDataImpl(value)
}


/**
 * The [transform] will be called each time the source emits a value.
 */
fun <T, R> LiveData<T>.map(transform: (T) -> R): LiveData<R> {
    return reactive { transform.invoke(this@map.react()) }
}

@Deprecated("", ReplaceWith("this.value"))
var <T> Mutable<T>.typedValue
    inline get() = value
    inline set(value) {
        this.value = value
    }


fun <T> LiveData<T>.observeDisposable(action: (T) -> Unit): DisposableHandle {
    val lifetime = manualLifetime()
    observe(lifetime, action)
    return lifetime.asDisposableHandle()
}

/**
 * Wraps [action] so that each call ends the [Lifetime] passed to the previous call and passes a new one.
 * The current one also ends when [lifetime] ends.
 */
fun <T, R> lifetimeAction(lifetime: Lifetime, action: (T, Lifetime) -> R): (T) -> R {
    val cycle = lifetimeCycle()
    // Ending the outer lifetime also ends the lifetime handed to the latest action call.
    lifetime.doOnLifetimeEnd { cycle.endCurrentLifetime() }
    return { value ->
        lifetime.checkLifetimeNotEnd()
        // Ends the lifetime from the previous call before creating the next, so at most one is
        // live at a time.
        cycle.endCurrentLifetime()
        val currentLifetime = cycle.currentLifetime()
        action(value, currentLifetime)
    }
}

@Deprecated("Use LiveData.observeLifetimed() instead.")
fun <T> LiveData<T>.observeDisposing(disposeScope: Lifetime, action: Lifetime.(T) -> Unit) =
    observeLifetimed(disposeScope) { value, lifetime -> action(lifetime, value) }

fun <T> LiveData<T>.observeLifetimed(lifetime: Lifetime, action: (T, Lifetime) -> Unit) {
    observe(lifetime, lifetimeAction(lifetime, action))
}

fun <T> Observable<T>.subscribeLifetimed(lifetime: Lifetime, action: (T, Lifetime) -> Unit) {
    subscribe(lifetime, lifetimeAction(lifetime, action))
}

fun <T, R> LiveData<T>.switchMap(transform: (T) -> LiveData<R>): LiveData<R> {
    val data = reactive { transform(this@switchMap.react()) }
    // The inner react subscribes to whichever LiveData the transform last produced, switching as
    // the source changes.
    return reactive { data.react().react() }
}

fun <T> LiveData<T>.distinct(): LiveData<T> {
    // Wraps only when this is not already a ReactiveLiveData with default distinct behaviour,
    // avoiding a redundant layer.
    return if (this !is ReactiveLiveData || !this.hasDefaultDistinct()) {
        ReactiveLiveData<T> { this@distinct.react() }
    } else {
        this
    }
}

fun <T> LiveData<T>.distinctBy(selector: (T) -> Any?): LiveData<T> {
    return ReactiveLiveData<T>({ a, b -> selector(a) == selector(b) }) { this@distinctBy.react() }
}

inline fun <T> LiveData<T>?.orConst(value: T): LiveData<T> =
    this ?: ConstLiveData(value)

@Suppress("UNCHECKED_CAST")
fun <T> List<LiveData<T>>.combine(): LiveData<List<T>> {
    return combineArray(this.toTypedArray()) { it.toList() as List<T> }
}

fun <T1, T2, R> combine(liveData1: LiveData<T1>, liveData2: LiveData<T2>, transform: (T1, T2) -> R): LiveData<R> =
    combineArray(arrayOf(liveData1, liveData2)) {
        @Suppress("UNCHECKED_CAST")
        transform(it[0] as T1, it[1] as T2)
    }

@JvmName("combineWith")
fun <T1, T2, R> LiveData<T1>.combine(other: LiveData<T2>, transform: (T1, T2) -> R): LiveData<R> =
    combine(this, other, transform)

fun <T1, T2, T3, R> combine(
    liveData1: LiveData<T1>,
    liveData2: LiveData<T2>,
    liveData3: LiveData<T3>,
    transform: (T1, T2, T3) -> R
): LiveData<R> =
    combineArray(arrayOf(liveData1, liveData2, liveData3)) {
        @Suppress("UNCHECKED_CAST")
        transform(it[0] as T1, it[1] as T2, it[2] as T3)
    }

private fun <R> combineArray(liveDatas: Array<out LiveData<*>>, transform: (Array<Any?>) -> R): LiveData<R> {
    // The buffer is reused on every recomputation, so transform must copy what it keeps rather
    // than hold the array.
    val os = arrayOfNulls<Any>(liveDatas.size)
    return reactive {
        for (i in 0 until liveDatas.size) {
            os[i] = liveDatas[i].react()
        }
        transform(os)
    }
}

/**
 * Converts the flow into a LiveData that is being processed (collected) only when an observer is active.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flow<T>.asRefCountLiveData(): LiveData<T> {
    // A flow made from a LiveData converts back to its source instead of adding another layer.
    if (this is LiveDataFlow<*>) {
        return this.source as LiveData<T>;
    }
    return RefCountLiveDataSource(this).mutable as LiveData<T>
}

fun warnAboutCurrentValueCallWhenNotActive(liveData: LiveData<*>) {
    val throwable = WarningThrowable("WARNING: currentValue() requested on a RefCountLiveData when it is not active. the LiveData: $liveData")
    throwable.printStackTrace()
}
