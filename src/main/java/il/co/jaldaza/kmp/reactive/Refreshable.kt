package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.fetch.Try

/**
 * A Retryable whose value can also be invalidated and refreshed, with the latest results offered
 * as separate LiveData.
 */
interface Refreshable<out T> : Retryable<T> {
	fun invalidate()

	/**
	 * Doesn't clear [lastSuccess].
	 */
	@Alpha
	fun refresh()

	/**
	 * Doesn't clear [lastSuccess].
	 */
	@Alpha
	fun refreshClearingLast()

	/**
	 * Alternative [LiveData] of [Retryable.state].
	 *
	 * TODO: Pending definition and design.
	 */
	@Alpha
	val lastSuccess: LiveData<Success<T>?>

	/**
	 * Alternative [LiveData] of [Retryable.state].
	 *
	 * TODO: Pending definition and design.
	 */
	@Alpha
	val lastTry: LiveData<Try<T>?>

	/**
	 * Alternative [LiveData] of [Retryable.state].
	 *
	 * TODO: Pending definition and design.
	 */
	@Alpha
	val lastTrySuccess: LiveData<Fetch<T>>

	/**
	 * Suspends until a value of T is available.
	 */
	suspend fun awaitValue(): T
}
