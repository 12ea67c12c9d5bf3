package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable

/**
 * Uid-taking methods write under that user; the getters take no uid.
 */
interface FavoritesRepository {
    suspend fun getMergeFavorite(): LiveData<List<Favorite>>

    suspend fun getFavorites(): LiveData<List<Favorite>>

    suspend fun getFavorite(id: Id): LiveData<Favorite?>

    suspend fun isFavorite(id: Id): LiveData<Boolean>

    /**
     * @param uid The user id to store and retrieve the favorites from.
     */
    suspend fun setFavoriteWithNoReminder(entity: Entity, uid: String?)

    /**
     * @param uid The user id to store and retrieve the favorites from.
     */
    suspend fun setFavoriteWithReminder(entity: Entity, reminder: DeceasedReminder, uid: String?)

    /**
     * @param uid The user id to store and retrieve the favorites from.
     */
    suspend fun removeFavorite(id: Id, uid: String?)

    /**
     * @param uid The user id to store and retrieve the favorites from.
     */
    suspend fun updateFavoriteForUser(uid: String?)

    /**
     * @param uid The user id to store and retrieve the favorites from.
     */
    suspend fun setFavorite(favorite: Favorite, uid: String?) {
        // Dispatches on the reminder so callers holding a Favorite need not pick the setter
        // themselves.
        with(favorite) {
            if (reminder == null) {
                setFavoriteWithNoReminder(entity = entity, uid = uid)
            } else {
                // Smart cast is valid here because reminder is a val of the data class.
                setFavoriteWithReminder(entity = entity, reminder = reminder, uid = uid)
            }
        }
    }

    /**
     * Emits null when the id is not a favorite.
     */
    suspend fun getIdFavorite(id: Id): LiveData<IdFavorite?>

    /**
     * A null result means no id set is available.
     */
    suspend fun getFavoritesIdsSetForTest(): Set<Id>?

    fun getFavoritesRetryable(): Retryable<List<Favorite>>?

    companion object : ServiceLocator.Key<FavoritesRepository>
}
