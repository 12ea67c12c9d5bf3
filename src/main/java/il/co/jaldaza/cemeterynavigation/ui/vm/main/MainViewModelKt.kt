/*
 * Helpers that merge several loading states into one. combineFetch reduces a collection of Fetch
 * values to one Fetch<Unit>. combineRetryables wraps many Retryables as a single Retryable whose
 * state applies that reduction to the combined states of all parts, and whose retry restarts every
 * part.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

internal fun combineFetch(elements: Collection<Fetch<*>>): Fetch<Unit>{
    // the first element that is Loading or Failure decides the result,
    // so these casts are ok
    for (element in elements) {
        if (element is Loading) {
            return element as Fetch<Unit>
        }
        if (element is Failure) {
            return element as Fetch<Unit>
        }
    }
    // Reached only when no element is Loading or Failure, so an empty collection also counts as
    // Success.
    return Success(Unit)
}


internal fun combineRetryables(retryables: Collection<Retryable<*>>): Retryable<Unit> {
    // Copied to an array once so that state and retry both work on the same elements.
    val retryablesArray = retryables.toTypedArray()
    return object :Retryable<Unit> {
        override val state: LiveData<Fetch<Unit>> = retryablesArray
            .map { it.state }
            .combine().map { combineFetch(it) }

        override fun retry() {
            retryablesArray.forEach {
                it.retry()
            }
        }
    }
}
