/*
 * Declares visiting elements through a callback rather than an iterator.
 */
package il.co.jaldaza.map.utils

interface Traversable<out E> {
    fun traverse(action: (E) -> Unit)
}
