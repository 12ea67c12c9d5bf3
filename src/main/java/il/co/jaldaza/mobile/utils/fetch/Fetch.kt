/*
 * Sealed root of Success, Loading and Failure; only Success supplies result.
 */
package il.co.jaldaza.mobile.utils.fetch

sealed class Fetch <out T> {
    abstract val result: T?
}
