package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.fetch.Fetch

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
