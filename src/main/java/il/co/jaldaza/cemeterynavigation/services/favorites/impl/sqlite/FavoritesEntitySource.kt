/*
 * Looks up deceased records by id; the list form defaults to one lookup per id, keeping input
 * order and nulls.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId

interface FavoritesEntitySource {
    suspend fun getDeceased(id: DeceasedId): Deceased?
    suspend fun getDeceased(id: List<DeceasedId>): List<Deceased?> = id.map { getDeceased(it) }
}
