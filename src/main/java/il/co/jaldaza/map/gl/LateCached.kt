/*
 * Produces a value lazily: each read calls the getter until it returns non-null, then caches that
 * value and drops the getter, so later reads never call it.
 */
package il.co.jaldaza.map.gl

internal class LateCached<T>(private var getNotCached: (() -> T?)?, private var result: T? = null) :
    Late<T> {
    override val ifAvailable: T?
        get() {
            var current = result
            if (current == null) {
                val getter = getNotCached
                current = if (getter == null) {
                    null
                } else {
                    val value = getter()
                    // cache the first non-null value and drop the getter
                    if (value != null) {
                        result = value
                        getNotCached = null
                    }
                    value
                }
            }
            return current
        }

    /**
     * False only when nothing is cached and the getter is gone, as when built with both null.
     */
    override fun mayBeAvailable(): Boolean = getNotCached != null || result != null

    override fun toString(): String {
        val res = result
        return "Late(" + (if (res == null) "lazy by $getNotCached" else res.toString()) + ")"
    }
}
