/*
 * Memoizes a function for its latest argument only, recomputing whenever the argument changes by
 * equality.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

internal class SingleCache<T : Any, R>(private val action: (T) -> R) {
    private var lastParam: T? = null
    private var lastResult: R? = null

    operator fun invoke(param: T): R {
        if (lastParam != param) {
            lastResult = action(param)
            lastParam = param
        }
        // This assumes action returns non-null.
        return lastResult!!
    }
}
