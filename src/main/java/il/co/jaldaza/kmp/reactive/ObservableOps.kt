/*
 * Operators built on mapNext, which wraps an Observable so that subscribing subscribes to the
 * source with the same lifetime. Each source value is then routed through a callback that decides
 * what reaches the downstream action. map transforms every value, mapNotNull drops null results,
 * and filter passes only values whose predicate holds.
 */
package il.co.jaldaza.kmp.reactive

private inline fun <T, R> Observable<out T>.mapNext(crossinline onNextSource: ((R) -> Unit, T) -> Unit): Observable<R> {
    val preceding = this
    return object : Observable<R> {
        override fun subscribe(lifetime: Lifetime, action: (R) -> Unit) {
            preceding.subscribe(lifetime) { value -> onNextSource(action, value) }
        }
    }
}

fun <T, R> Observable<out T>.map(transform: T.() -> R): Observable<R> {
    return mapNext { next, value -> next(value.transform()) }
}

fun <T, R : Any> Observable<out T>.mapNotNull(transform: T.() -> R?): Observable<R> {
    return mapNext { next, value ->
        val newValue = value.transform()
        if (newValue != null) {
            next(newValue)
        }
    }
}

fun <T> Observable<out T>.filter(
    predicate: T.() -> Boolean,
): Observable<T> {
    return mapNext { next, value ->
        val newValue = value.predicate()
        if (newValue) {
            next(value)
        }
    }
}
