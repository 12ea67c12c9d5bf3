package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.refCountObservable
import il.co.jaldaza.mobile.utils.fetch.Fetch
import kotlinx.coroutines.CoroutineScope

/**
 * resource defined by provided get function that highers it self for in active reactive chain
 * or has a self [autoRetryable].
 * on active or on [get] will call the given functions.
 */
internal class ResourceImpl<T>(
	coroutineScope: CoroutineScope,
	val onActive: ((Lifetime) -> Unit)?,
	val onGet: (() -> Unit)?,
	get: suspend () -> T,
) : Resource<T> {

	val retryable: Refreshable<T> = coroutineScope.autoRetryable { get.invoke() }

	/**
	 * Without an onActive hook the retryable state is exposed as is; otherwise it is wrapped so
	 * subscriptions can trigger the hook.
	 */
	override val state: LiveData<Fetch<T>> =
		if (onActive == null)
			retryable.lastTrySuccess
		else
			object : LiveData<Fetch<T>> {
				val lts = retryable.lastTrySuccess
				/**
				 * Ref-counted, so onActive runs once per active period with that period's
				 * lifetime, after the subscription to the underlying state is made.
				 */
				override val onChange = refCountObservable<Fetch<T>> { activeLifetime, next ->
					lts.onChange.subscribe(activeLifetime, next)
					onActive.invoke(activeLifetime)
				}

				/**
				 * Reading the current value calls onGet first, even when nobody is subscribed.
				 */
				override fun currentValue(): Fetch<T> {
					onGet?.invoke()
					return lts.currentValue()
				}
			}

	/**
	 * Suspends until the retryable holds a value, retrying on failure.
	 */
	override suspend fun get(): T = retryable.awaitValue()

	override fun retry() = retryable.retry()

	override fun invalidate() = retryable.invalidate()

	override fun forceRefresh() = retryable.refreshClearingLast()
}
