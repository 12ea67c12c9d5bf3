/*
 * Yields the result of a success, or the updatable's default when the success or its result is
 * null.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.mobile.utils.fetch.Success

internal class LastResultSelector<T : Any>(
    private val updatable: FavoritesSqlDatabase.Updatable<T>

) : (Success<T?>?) -> T {

    override fun invoke(it: Success<T?>?) = it?.result ?: updatable.default
}
