/*
 * Removes one element from a collection when disposed; clearing the element afterwards makes any
 * repeated dispose call do nothing.
 */
package il.co.jaldaza.map

class RemoveDisposable<T>(
        private val collection: Collection<T>,
        private var element: T?): Disposable {
    override fun dispose() {
        val element = element ?: return
        (collection as MutableCollection<T>).remove(element)
        this.element = null
    }

    override fun toString(): String {
        return super.toString() + "(element: $element)"
    }
}
