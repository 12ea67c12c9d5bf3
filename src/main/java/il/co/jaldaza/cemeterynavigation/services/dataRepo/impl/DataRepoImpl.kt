package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.navigation.data.IdPlaceReferenceLike

private val expiringDuration = 1.hours

/**
 * Builds the Id by formatting the place reference as "type/id" and parsing it back through idPath.
 */
internal val IdPlaceReferenceLike.id: Id get() {
    val ref = this.toPlaceReference()
    return idPath.parseGlobalString("${ref.refType}/${ref.refId}")
}

internal fun<T, R> singleCacheFunction(get: suspend (T) -> R) =
        singleCacheFunction(expiringDuration, get = get)

// Caches a parameterless action by keying it on Unit.
internal fun<R> singleCacheAction(get: suspend () -> R): suspend () -> R {
    val f = singleCacheFunction<Unit, R> { get() }
    return { f(Unit) }
}

internal fun<K: Any,V: Any> temporaryCache(capacity: Int): Cache<K,V> = ExpiringLruCache(capacity, expiringDuration)
