/*
 * Builds an IdFavorite for one id from a list of favorites.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.IdFavorite

internal class IdFavoriteLookup(
    private val id: Id

) : (List<Favorite>) -> IdFavorite {

    /**
     * This always yields a value: with no match, the IdFavorite still carries the id and its
     * reminder is null.
     */
    override fun invoke(it: List<Favorite>) = it.firstOrNull { favorite ->

        favorite.entity.id == id
    }.let { favorite ->

        IdFavorite(
            id = id,
            reminder = favorite?.reminder
        )
    }
}
