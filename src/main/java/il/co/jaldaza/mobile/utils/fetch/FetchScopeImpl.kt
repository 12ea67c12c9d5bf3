/*
 * result() delegates to resultOrExit, so a non-Success fetch exits the enclosing fetch with
 * itself.
 */
package il.co.jaldaza.mobile.utils.fetch

import il.co.jaldaza.mobile.utils.ExitScope

internal class FetchScopeImpl(private val exitScope: ExitScope<in Fetch<*>>) : FetchScope {

    override fun <R> Fetch<R>.result(): R =
            exitScope.resultOrExit(this)
}
