@file:JvmName("DisposableKt")

package il.co.jaldaza.map

/**
 * Adds the specified [element] to this collection.
 *
 * Based on the added status of the [element], returns a [Disposable] that removes the
 * [element] from this collection.
 *
 * @return [Disposable] that removes the [element] from this collection, or a no-op [Disposable]
 * in case the [element] was not added.
 */
fun <T> MutableCollection<T>.addAndGetDisposable(element: T): Disposable {
    // When add returns false (for example, a duplicate in a set), the returned disposable must not
    // remove an element this call did not add.
    return when (add(element)) {
        true -> RemoveDisposable(collection = this, element)
        false -> NoOpDisposable
    }
}

/**
 * Constructs a [Disposable] out of this collection of [Disposable]s.
 *
 * The returned [Disposable] iterates over all this [Disposables], and calls their [dispose]
 * method, thereby connecting all these [Disposable]s to the one returned.
 */
internal fun Iterable<Disposable>.toDisposable(): Disposable {
    // No-op entries are removed by identity so they never take up a slot in the combined
    // disposable.
    val disposables = filterNot { it === NoOpDisposable }
    return when (disposables.size) {
        0 -> NoOpDisposable
        // A single entry is returned as is, with no wrapper.
        1 -> disposables.first()
        else -> ArrayDisposable(disposables.toTypedArray())
    }
}

/**
 * Disposes all [Disposable]s contained in this [Iterable].
 *
 * This method uses an iterator to iterate over the collection, and calls [Disposable.dispose]
 * method on each object.
 */
private fun Iterable<Disposable>.disposeAll() {
    // An exception from one dispose stops the loop, and later entries are not disposed.
    for (disposable in this) disposable.dispose()
}
