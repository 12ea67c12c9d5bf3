package il.co.jaldaza.mobile.utils

/**
 * A scope that can exit out of its scope and return a result.
 * All [exit()][exit] calls don't return, so it's best to return its result,
 * to emphasize that there's an early return-ish (i.e. exit)
 */
interface ExitScope<T> {

    /**
     * Never returns normally; it throws to unwind the enclosing scope, which then yields the
     * value.
     */
    fun exit(value: T): Nothing
}
