/*
 * Delegates to kotlin.synchronized, running block while holding lock's monitor.
 */
package il.co.jaldaza.map.platform

inline fun <R> synchronized_(lock: Any, noinline block: () -> R): R {
    return kotlin.synchronized(lock, block)
}
