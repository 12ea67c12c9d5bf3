/*
 * Keeps favorites and viewing history in memory as observable LiveData. Each entity id maps to its
 * own holder, whose value is the favorite or null. Every write to a holder rebuilds the combined
 * favorites list from all non-null holders, so per-id and whole-list observers agree. The uid
 * arguments are ignored here.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.lists

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.IdFavorite
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Success

class ListsFavoritesImpl() : FavoritesRepository, HistoryRepository {
    /**
     * Rebuilt on every holder update; its order follows the hash map's iteration, not insertion.
     */
    private val favoritesLive = MutableLiveData<List<Favorite>>(emptyList())
    private val historyLive = MutableLiveData<List<Entity>>(emptyList()) // size should never go over 20

    private fun updateFavorites() {
        favoritesLive.value = favoritesTable.values.mapNotNull { it.liveValue }
    }

    /**
     * Observable slot for one id; a null value means the id is not currently a favorite.
     */
    private inner class LiveFavorite(value: Favorite? = null) {
        private val _live = MutableLiveData(value)
        val liveValue
            get() = _live.value
        val live
            get() = _live

        fun update(value: Favorite?) {
            _live.value = value
            // Runs after the slot write so the rebuilt list includes the new value.
            updateFavorites()
        }
    }

    /**
     * Entries are never removed: removal stores null, and plain reads also create entries, so the
     * key set can include ids that are not favorites.
     */
    private val favoritesTable = hashMapOf<Id, LiveFavorite>()

    private fun get(id: Id): LiveFavorite = favoritesTable.getOrPut(id) {
        LiveFavorite()
    }

    override suspend fun setFavoriteWithNoReminder(entity: Entity, uid: String?) {
        get(entity.id).update(Favorite(entity))
    }

    override suspend fun setFavoriteWithReminder(entity: Entity, reminder: DeceasedReminder, uid: String?) {
        get(entity.id).update(Favorite(entity, reminder))
    }

    override suspend fun removeFavorite(id: Id, uid: String?) {
        get(id).update(null)
    }

    override suspend fun getFavorite(id: Id): LiveData<Favorite?> {
        return get(id).live
    }

    @Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    override suspend fun getIdFavorite(id: Id): LiveData<IdFavorite?> {
        // Reduces the favorite to its id and reminder, or null when the id is not a favorite.
        return get(id).live.map {
            var i: IdFavorite? = null
            if (it != null) {
                i = it.let { IdFavorite(id, it.reminder) }
            }
            i
        }
    }

    override suspend fun getFavorites(): LiveData<List<Favorite>> {
        return favoritesLive
    }

    override suspend fun getMergeFavorite(): LiveData<List<Favorite>> {
        return getFavorites()
    }

    override fun getFavoritesRetryable(): Retryable<List<Favorite>> {
        return object : Retryable<List<Favorite>> {
            /**
             * Each emission of the list is wrapped as Success, so this state never reports loading
             * or failure.
             */
            override val state: LiveData<Fetch<List<Favorite>>> = favoritesLive.map { Success(it) }

            override fun retry() {
            }
        }
    }

    override suspend fun getFavoritesIdsSetForTest(): Set<Id> = favoritesTable.keys.toSet()

    override suspend fun isFavorite(id: Id): LiveData<Boolean> {
        return favoritesLive.map { it.any { f -> f.entity.id == id } }
    }

    override suspend fun addHistory(entity: Entity) {
        // Prepends the newest entity and keeps the first 20, so with 20 stored the oldest drops;
        // repeats are not deduplicated.
        historyLive.value = (listOf(entity) + historyLive.value).take(20)
    }

    override suspend fun getHistoryLive(): LiveData<List<Entity>> = historyLive

    override suspend fun removeHistory(id: Id) {
        // Drops every history entry with this id.
        historyLive.value = historyLive.value.filter { it.id != id }
    }

    override suspend fun updateFavoriteForUser(uid: String?) {
    }
}
