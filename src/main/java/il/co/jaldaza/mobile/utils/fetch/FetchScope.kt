/*
 * Receiver of fetch blocks, whose result() unwraps a Fetch or exits.
 */
package il.co.jaldaza.mobile.utils.fetch

interface FetchScope {

    fun <T> Fetch<T>.result(): T
}
