/*
 * Resolves deceased ids through the shared data repository.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo

class FavoritesEntitySourceImpl(
    private val dataRepo: DataRepo
) : FavoritesEntitySource {
    /**
     * A null result passes through the cast, but a found entity that is not a Deceased throws
     * ClassCastException.
     */
    override suspend fun getDeceased(id: DeceasedId): Deceased? = dataRepo.getEntityOrNull(id) as Deceased?
}
