/*
 * Routes result() to resultOrExit, so any non-Success value aborts the enclosing fetch block.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

import il.co.jaldaza.mobile.utils.fetch.Fetch

internal class FetchScopeImpl(
    private val exitScope: ExitScope<Fetch<*>>
) : FetchScope {

    override fun <R> Fetch<R>.result() =
        exitScope.resultOrExit(this)
}
