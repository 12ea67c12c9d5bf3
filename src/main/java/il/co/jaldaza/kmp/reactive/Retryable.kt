package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart

/**
 * A [Retryable] is an abstraction over the concept of trying something several times to get
 * the result you want.
 *
 * How long to wait between retries and how to calculate it is an implementation detail.
 *
 * Nothing is said about how the retrying might be started since that varies between implementations.
 */
interface Retryable<out T> {

	/**
	 * Retry to get the [T] from where it came from.
	 */
	fun retry()

	/**
	 * The progress and outcome of getting T, as a Fetch that changes over time.
	 */
	val state: LiveData<Fetch<T>>
}

/**
 * maps a retryable value to another value by a function
 */
fun <T, R> Retryable<T>.map(transform: (T)->R) = object: Retryable<R> {
    // Loading and Failure carry no result, so they pass through unchanged; only a Success has its
    // result run through transform.
    override val state: LiveData<Fetch<R>> = this@map.state.map {
        when (it) {
            is Loading -> it
            is Failure -> it
            is Success -> Success(transform(it.result))
        }
    }

    // The mapped view has no work of its own, so a retry is forwarded to the source retryable.
    override fun retry() = this@map.retry()

    override fun toString(): String = "mappedRetryable(state=${state})"
}


/**
 * Creates a [Retryable] containing the [state] and a lambda to request [retry]
 */
fun <T> Retryable(state: LiveData<Fetch<T>>, retry: () -> Unit) = object : Retryable<T> {
    override val state: LiveData<Fetch<T>> get() = state
    override fun retry() = retry()
}

/**
 * Return a retryable running the [block].
 */
fun <T> CoroutineScope.autoRetryable(
    block: suspend CoroutineScope.() -> T
): Refreshable<T> =
    RetryableImpl<T>(
        this, block
        )

/**
 * Returns a retryable running the [block].
 * If [eager] is true, it is refreshed immediately.
 */
fun <T> CoroutineScope.manualRetryable(
    eager: Boolean = false,
    block: suspend LoadingInfoScope.() -> T
): Refreshable<T> {
    val impl = RetryableImpl(
        this, block, initOnObserving = false
    )
    // When not eager, nothing runs until the caller requests a refresh.
    if (eager) impl.refresh()
    return impl
}

/**
 * Returns a retryable launching the [block], which yields no meaningful result.
 * If [eager] is true, it is refreshed immediately.
 */
fun CoroutineScope.launchedRetryable(
    eager: Boolean = false,
    block: suspend CoroutineScope.() -> Unit
): Refreshable<Unit> {
    // launch is set because the block yields only Unit, so a failure is rethrown in its coroutine
    // rather than kept as a value.
    val impl = RetryableImpl(
        this,
        block,
        initOnObserving = false,
        launch = true
    )
    if (eager) impl.refresh()
    return impl
}

/**
 * Returns a retryable running the [block] with the latest value of [liveData],
 * refreshing whenever that value changes while active.
 */
fun <T : Any?, R> CoroutineScope.autoRetryableBy(
    liveData: LiveData<out T>,
    block: suspend LoadingInfoScope.(T) -> R
): Retryable<R> =
    AutoRetryableByLiveData(liveData, this, block).refreshable

private fun debug(name: String, action: () -> String) {
    println("$name: ${action()}")
}

/**
 * Similar to [autoRetryableBy] with a [LiveData], for when the [LiveData] is obtained by suspending [getLiveData].
 */
fun <T : Any?> CoroutineScope.autoRetryableBy(
    getLiveData: suspend () -> LiveData<out T>
): Retryable<T> = autoRetryableBy(getLiveData) { it }

/**
 * The identity overload above routes here, so the value from the obtained LiveData is returned as
 * it is.
 */
private fun <T, R> CoroutineScope.autoRetryableBy(
    getLiveData: suspend () -> LiveData<out T>,
    block: suspend CoroutineScope.(T) -> R
):
        Retryable<R> = AutoRetryableByGetter(this, block, getLiveData).refreshable

fun logRefreshableFailure(retryable: Retryable<*>, fetch: Failure, reporter: RetryableErrorReporter?)
{
    // A RelaunchCancellationException failure is neither printed nor passed to the reporter.
    if (fetch.error is RelaunchCancellationException) return

    print("Retryable: Failure on $retryable: ")
    fetch. error.printStackTrace()

    if (reporter != null) {
        // An exception thrown by the reporter is caught and dropped so that logging never throws;
        // only a line naming the reporter is printed.
        try {
            reporter.onRetryableError(fetch.error)
        }
        catch (t: Throwable)
        {
            println("Retryable: Failure on reporting by RetryableErrorReporter: $reporter")
        }
    }
}

internal fun undispatchedCoroutineStart(): CoroutineStart {
    return CoroutineStart.UNDISPATCHED
}
