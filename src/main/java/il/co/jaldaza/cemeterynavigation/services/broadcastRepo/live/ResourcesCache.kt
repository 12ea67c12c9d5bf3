package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.kmp.reactive.Lifetime
import java.lang.ref.WeakReference

/**
 * cache as [Key] - [Resource] with first primary constructor only. The built class can convert any parms [Key] to single class instance.
 *  * usage:
 * *	[set keys, and api call for each [Key]][build] then [get] and [invalidate] for resource maintenance.
 */

class ResourcesCache private constructor(
	private val handlersMap: Array<KeyHandler<*, *>>,
	private val onActive: ((Lifetime) -> Unit)?,
	private val onGet: (() -> Unit)?,
) {
	private val coroutineScope = appCoroutineScope
	/**
	 * Values are weak, so a resource lives only while a caller holds it; a later get for the same
	 * key builds a fresh one.
	 */
	private val map = HashMap<Key<*>, WeakReference<Resource<*>>>()

	/**
	 * given [Key] return the [Resource] for that key
	 */
	operator fun <R> get(key: Key<R>): Resource<R> =
		map.getOrPutWeak(key) {
			resource(key)
		} as Resource<R>

	/**
	 * The first handler whose cast accepts the key wins, so append order decides overlaps; a key
	 * no handler accepts throws.
	 */
	private fun resource(key: Key<*>) = handlersMap.firstNotNullOfOrNull { handler ->
		val castKey = handler.cast(key)
		if (castKey != null) {
			// Handlers must return the key itself rather than a converted copy, because the
			// resource is cached under the original key.
			check(castKey === key) { "cast key must return the same instance." }
			val getApi = handler.get as suspend (Key<*>) -> Any?
			ResourceImpl(coroutineScope, onActive, onGet) {//wrap for debug printing
				println("invalidate: start $key")
				val t = getApi(key)
				println("invalidate: end $key")
				t
			}
		} else null
	} ?: throw IllegalArgumentException("Cannot handle key $key")

	/**
	 * Only resources still reachable are invalidated; collected entries are skipped.
	 */
	fun invalidate(predicate: (Key<*>) -> Boolean) =
		map.forEach { (key, value) ->
			if (predicate(key)) {
				value.get()?.invalidate()
				println("invalidate: $key")
			}
		}

	/**
	 * define an untyped API for each [Key] class type ([K])
	 * this [KeyHandler] will be stored in the [ResourcesCache] with an make sure of [Key] class
	 */
	@Suppress("UNCHECKED_CAST")
	private class KeyHandler<K : Key<R>, R : Any?>(val cast: (Any) -> K?, val get: suspend (K) -> R)

	/**
	 * Handlers are copied into an array at build, so appends after build do not affect the built
	 * cache.
	 */
	class Builder {
		private var onActive: ((Lifetime) -> Unit)? = null
		private var onGet: (() -> Unit)? = null
		private val handlers = ArrayList<KeyHandler<*, *>>()

		fun <K : Key<R>, R : Any?> append(
			toKey: (Any) -> K?,
			get: suspend (K) -> R,
		) = also {
			handlers.add(KeyHandler(toKey, get))
		}

		fun onActive(onActive: (Lifetime) -> Unit) = also { this.onActive = onActive }

		fun onGet(onGet: () -> Unit) = also { this.onGet = onGet }

		fun build() = ResourcesCache(
			handlers.toTypedArray(),
			onActive,
			onGet,
		)
	}

	interface Key<out R : Any?>
}
