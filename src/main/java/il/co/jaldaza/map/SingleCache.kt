package il.co.jaldaza.map

/** Caches the result of [f] for the most recent parameter it was called with. */
internal class SingleCache<T : Any, R : Any>(private val f: (T) -> R) {
    private var lastParam: Any? = null
    private lateinit var lastResult: R

    operator fun invoke(param: T): R {
        // Compared with equals, so an equal but distinct param reuses the cached result; lastParam
        // starts null and T is non-null, so the first call always computes.
        if (lastParam != param) {
            lastResult = f(param)
            lastParam = param
        }
        return lastResult
    }
}
