/*
 * Contract for an entity history that callers observe as a LiveData list and change by adding
 * entities or removing them by id.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData

interface HistoryRepository {
    suspend fun getHistoryLive(): LiveData<List<Entity>>

    suspend fun addHistory(entity: Entity)

    suspend fun removeHistory(id: Id)


    companion object : ServiceLocator.Key<HistoryRepository>
}
