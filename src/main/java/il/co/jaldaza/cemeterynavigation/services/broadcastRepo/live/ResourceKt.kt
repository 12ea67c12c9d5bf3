package il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live

import java.lang.ref.WeakReference

/**
 * gets item from this [MutableMap] with weak value of reference.
 * creates and stores a new item when missing or already collected.
 */
internal inline fun <K, V> MutableMap<in K, WeakReference<V>>.getOrPutWeak(key: K, create: () -> V): V {
	// A present key whose referent was collected counts as missing.
	val current = this[key]?.get()
	if (current != null)
		return current

	//clear dead pointers
	this.values.removeAll { it.get() == null }

	return create().also {
		this[key] = WeakReference(it)
	}
}
