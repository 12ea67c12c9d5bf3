/*
 * Picks one favorite out of a list by the id of its entity.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite

internal class FavoriteByIdFinder(
    private val id: Id

) : (List<Favorite>) -> Favorite? {

    /**
     * The first match wins when ids repeat, and the result is null when nothing matches.
     */
    override fun invoke(favorites: List<Favorite>) = favorites.firstOrNull { it.entity.id == id }
}
