/*
 * Tells whether any favorite in a list has an entity with the given id.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite

internal class FavoriteExistsCheck(
    private val id: Id

) : (List<Favorite>) -> Boolean {

    /**
     * Returns false for an empty list.
     */
    override fun invoke(it: List<Favorite>) = it.any { it.entity.id == id }
}
