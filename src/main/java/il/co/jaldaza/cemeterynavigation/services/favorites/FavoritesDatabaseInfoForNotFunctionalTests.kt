/*
 * Exposes, through a suspend call, the set of stored entity ids.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.Id

interface FavoritesDatabaseInfoForNotFunctionalTests {
    suspend fun getStoredEntityIds(): Set<Id>
}
