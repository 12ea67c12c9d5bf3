/*
 * A Retryable value that exposes fetch state as LiveData, with invalidate, forced refresh and a
 * suspending get.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.mobile.utils.fetch.Fetch

interface Resource<T> : Retryable<T> {
    fun invalidate()
    fun forceRefresh()
    suspend fun get(): T
    override val state: LiveData<Fetch<T>>
    override fun retry()
}
