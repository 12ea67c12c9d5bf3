/*
 * Looks up instances by typed key; the key's type parameter sets inject's result type.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

interface ServiceLocator {
    interface Key<out S>

    fun <T> inject(key: Key<T>): T
}
