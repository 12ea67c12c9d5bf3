/*
 * Stores favorites, browsing history and reminder times in a local SQLite database through a
 * SqlDriver, and exposes each table as live data that refreshes after every write. All work goes
 * through withDBContext (writes) or withDBContextRead (reads), both of which first await
 * initializeRefreshable, which opens the driver, optionally wipes the tables and repairs stored
 * entities. Each table read is wrapped in an Updatable whose invalidate() re-runs its query, so
 * every write must invalidate the matching Updatable for observers to see it. When a user id is
 * given, favorite changes are also sent to the "user-favorite" HTTP endpoint, and
 * updateFavoriteForUser merges that remote list with the local one.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.data
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.Favorite
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesDatabaseException
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesDatabaseInfoForNotFunctionalTests
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.IdFavorite
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository.ReminderState
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.ColumnsReader
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.execute
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.executeQuery
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.readAll
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.newSingleThreadContext0
import il.co.jaldaza.kmp.reactive.mainDispatcher
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Implements four repository interfaces over one shared driver, dispatcher and scope, so
 * favorites, history and reminders all see the same rows.
 */
class FavoritesSqlDatabase(
    private val parameters: Parameters,
    private val appContext: AppContext,
    private val http: Http
) : FavoritesRepository, HistoryRepository, FavoritesDatabaseInfoForNotFunctionalTests, ReminderRepository {
    /**
     * Null clock and historyLimit fall back to systemClock and 30; clean set to true wipes all
     * three tables during initialization.
     */
    data class Parameters(
        val driverProvider: DriverProvider,
        val clock: Clock? = null,
        val historyLimit: Int? = null,
        val clean: Boolean = false,
        val entitySource: FavoritesEntitySource? = null,
        val reports: Reports?=null
    )

    override suspend fun setFavorite(favorite: Favorite, notUserId: String? ) {
        super.setFavorite(favorite, notUserId)
    }

    private val reports=parameters.reports

    /**
     * Receives any failure that escapes a coroutine launched in dbScope and only reports it;
     * nothing is rethrown.
     */
    internal fun handleUncaughtError(e: Throwable) {
        reports?.logError(FavoritesDatabaseException("Uncaught error on favorites database scope: $e", e))
    }

    /**
     * A single-thread dispatcher runs database work one task at a time, so reads and writes on the
     * driver do not overlap.
     */
    private val dbDispatcher: CoroutineDispatcher = try {
        // falls back to the main dispatcher where single-thread contexts are not implemented.
        newSingleThreadContext0("favorites-database")
    } catch (e: NotImplementedError) {
        mainDispatcher()
    } catch (e: UnsupportedOperationException) {
        mainDispatcher()
    }
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later database calls can
     * still run after an error.
     */
    private val dbScope = CoroutineScope(dbDispatcher + SupervisorJob() + CoroutineExceptionHandler { _, e ->
        handleUncaughtError(e)
    })

    /**
     * Assigned only by createDriverIfNotCreated inside initialization; every other use relies on
     * initialization having been awaited first.
     */
    private lateinit var driver: SqlDriver

    private fun createDriverIfNotCreated() {
        if (::driver.isInitialized) return
        driver = parameters.driverProvider.createDriver(
            dbName = "favorites",
            schema = schema
        )
    }

    private val schema = FavoritesSqlSchemas.schema_2
    private val clock = parameters.clock ?: systemClock
    private val historyLimit = parameters.historyLimit ?: 30
    private var clean = parameters.clean
    private val entitySource=parameters.entitySource

    /**
     * Every database call waits for initialization to succeed before running its block, so a
     * failed initialization fails each call instead of touching an unopened driver.
     */
    private suspend fun <T> withDbContextUndispatched(block: suspend () -> T): T {
        runCatching {
            initializeRefreshable.awaitValue()
        }.getOrElse {
            throw if (it is CancellationException || it is FavoritesDatabaseException) {
                it
            } else {
                FavoritesDatabaseException("Failed to initialized database: $it", it)
            }
        }
        // Cancellation and FavoritesDatabaseException pass through unchanged; any other error is
        // wrapped so callers only have to catch FavoritesDatabaseException.
        return runCatching {
            block()
        }.getOrElse {
            throw if (it is CancellationException || it is FavoritesDatabaseException) {
                it
            } else {
                FavoritesDatabaseException("Database execution failed: $it", it)
            }
        }
    }

    /**
     * The block runs as a child of dbScope rather than of the caller, so cancelling the caller
     * stops the wait but not a write already under way.
     */
    private suspend fun <T> withDBContext(block: suspend () -> T): T =
        dbScope.async {
            withDbContextUndispatched(block)
        }.await()

    /**
     * withContext keeps the caller's job, so a read is cancelled together with its caller, while
     * still running on the database dispatcher.
     */
    internal suspend fun <T> withDBContextRead(block: suspend () -> T): T =
        withContext(dbDispatcher) {
            withDbContextUndispatched(block)
        }

    /**
     * Applies the same wrapping rule as withDbContextUndispatched to a non-suspending action,
     * building the message from the caught error.
     */
    private fun <T> tryAndWrap(message: (Throwable) -> String, action: () -> T): T =
        try {
            action()
        } catch (e: Throwable) {
            throw if (e is CancellationException || e is FavoritesDatabaseException)
                e
            else
                FavoritesDatabaseException(message(e), e)
        }

    /**
     * Declared after schema, clean and entitySource, so those fields are already set if this block
     * runs as soon as it is created.
     */
    private val initializeRefreshable = dbScope.manualRetryable {
        createDriverIfNotCreated()
        if (clean) {
            cleanTables()
        }
        fixEntities()
    }

    internal suspend fun fixEntities() {
        // Stored entities that can no longer be read are reloaded from entitySource,
        // and stored entities that no favorite or history entry refers to are deleted.

        val storedEntityPairColumns = with(Columns) {
            // Each row yields the entity id and a read result, so an entity that fails to
            // deserialize is reported instead of aborting the whole read.
            ColumnsReader(arrayOf(entity, entityId), StoredEntityPairReader(Columns))
        }

        val entities = driver.executeQuery(
            "SELECT ${storedEntityPairColumns.queryColumns} FROM entities"
        ).readAll(storedEntityPairColumns)

        // UNION gives every entity id still referenced by a favorite or a history entry, with
        // duplicates removed.
        val cursor = driver.executeQuery(
            "SELECT entityId FROM favorites UNION SELECT entityId FROM history"
        )
        val entitiesIdsFromRelations = try {
            val list = mutableListOf<Id>()
            while (cursor.next()) {
                list.add(Columns.entityId.getter.getFrom(cursor, 0))
            }
            list
        } finally {
            cursor.close()
        }.toSet()

        val entitiesIds = entities.map { it.first }.toHashSet()
        val successfulEntityIdsFromEntities = entities.mapNotNull { entityEntities ->
            if (entityEntities.second.isSuccess) {
                entityEntities.first
            } else {
                null
            }
        }.toHashSet()

        // For example, stored entities A (readable), B (unreadable) and C (readable) with
        // references to A, B and D give broken = {B, D} and toDelete = {C}.
        val brokenEntitiesIds = entitiesIdsFromRelations - successfulEntityIdsFromEntities

        val entitiesIdsToDelete = entitiesIds - entitiesIdsFromRelations
        entitiesIdsToDelete.forEach { id ->
            updateEntity(id = id, entity = null)
        }

        // Orphans are removed first, so they are gone even when the exception below is thrown for
        // missing entitySource.
        if (brokenEntitiesIds.isEmpty()) return

        entitySource
            ?: throw FavoritesDatabaseException("There are some broken stored entities, but entitySource is not provided.")

        // Every broken id is cast to DeceasedId, so a referenced id of another type fails here
        // with a ClassCastException.
        val brokenDeceasedIds = brokenEntitiesIds.map { it as DeceasedId }

        val brokenEntities = entitySource.getDeceased(brokenDeceasedIds)
        // zip pairs results by position, so entitySource must return entities in the same order as
        // the requested ids; extra items on either side are dropped.
        brokenDeceasedIds.zip(brokenEntities).forEach { (id, entity) ->
            updateEntity(id = id, entity = entity)
        }

    }

    private fun cleanTables() {
        driver.execute("DELETE FROM favorites")
        driver.execute("DELETE FROM history")
        @Suppress("SqlWithoutWhere")
        driver.execute("DELETE FROM entities")
    }

    /**
     * A null entity removes the id from favorites, history and entities together; otherwise the
     * entity is stored under its own id.
     */
    private fun updateEntity(
        id: Id,
        entity: Entity?
    ) {
        if (entity == null) {
            driver.execute("DELETE FROM favorites WHERE entityId = ?", arrayOf(id.toPathString()))
            driver.execute("DELETE FROM history WHERE entityId = ?", arrayOf(id.toPathString()))
            driver.execute("DELETE FROM entities WHERE entityId = ?", arrayOf(id.toPathString()))
        } else {
            // Throws IllegalArgumentException when the entity's own id differs from the id it is
            // meant to replace.
            require(id == entity.id) { "id of entity is not the given id. id=$id, entity.id=${entity.id}" }
            putEntity(entity)
        }

    }

    /**
     * INSERT OR REPLACE overwrites a row that clashes on a unique key, so storing an entity again
     * updates its serialized form.
     */
    private fun putEntity(entity: Entity) {
        driver.execute(
            "INSERT OR REPLACE INTO entities (entityId, entity) VALUES(?, ?)",
            arrayOf(entity.id.toPathString(), entity.serialize())
        )
    }

    /**
     * Deletes only entities no longer referenced, so an entity removed from favorites stays while
     * it is still in history.
     */
    private fun cleanEntities() {
        driver.execute("DELETE FROM entities WHERE entityId NOT IN (SELECT entityId FROM favorites UNION SELECT entityId FROM history)")
    }

    override suspend fun setFavoriteWithNoReminder(entity: Entity, uid: String?): Unit = withDBContext {
        println(entity)
        // Repairs stored entities before writing, which can delete or reload other rows as in
        // fixEntities.
        fixEntities()
        putEntity(entity)
        // With only entityId given, a replaced row gets default reminder columns, so setting an
        // existing favorite this way drops its reminder.
        driver.execute(
            "INSERT OR REPLACE INTO favorites(entityId) VALUES(?)",
            arrayOf(entity.id.toPathString())
        )
        favoritesUpdatable.invalidate()
        // A non-null uid also posts an "add" action to the remote favorites; a null uid keeps the
        // change local.
        uid?.let {
            saveFavoriteToDB(uid,entity.id.idValue.toString(),"add")
        }
    }

    override suspend fun setFavoriteWithReminder(
        entity: Entity,
        reminder: DeceasedReminder,
        uid :String?
    ): Unit = withDBContext {
        println(entity)
        putEntity(entity)
        // Setting lastNotifiedTime to now is what makes this favorite appear in getReminders,
        // which skips rows where that column is null.
        driver.execute(
            """INSERT OR REPLACE INTO favorites
                    (entityId, reminder_daysBefore, reminder_daysFrequency, lastNotifiedTime) 
                    VALUES(?, ?, ?, ?)""",
            arrayOf(entity.id.toPathString(),
            reminder.daysBefore, reminder.daysFrequency,
            LocalDateTime.now(clock).toString())
        )
        favoritesUpdatable.invalidate()
        reminderUpdatable.invalidate()
        uid?.let {
            saveFavoriteToDB(uid,entity.id.idValue.toString(),"add")
        }
    }

    override suspend fun removeFavorite(id: Id, uid: String?): Unit = withDBContext {
        driver.execute("DELETE FROM favorites WHERE entityId = ?", arrayOf(id.toPathString()))
        // Orphan cleanup follows the delete so the entity row survives only if history still
        // refers to it.
        cleanEntities()
        favoritesUpdatable.invalidate()
        reminderUpdatable.invalidate()
        uid?.let {
            saveFavoriteToDB(uid,id.idValue.toString(),"remove")

        }
    }

    override suspend fun getFavorite(id: Id): LiveData<Favorite?> =
        getFavorites().map(FavoriteByIdFinder(id))

    override suspend fun getIdFavorite(id: Id): LiveData<IdFavorite?> =
        getFavorites().map(IdFavoriteLookup(id))


    /**
     * Wraps one query as a retryable value: invalidate re-runs fetch on the database dispatcher
     * and lastResult follows the latest successful result.
     */
    internal inner class Updatable<T : Any>(
        val default: T,
        val fetch: suspend () -> T,
    ) {
        private val _retryable = dbScope.manualRetryable { withDBContextRead(fetch) }
        val retryable: Retryable<T> get() = _retryable
        val lastResult = _retryable.lastSuccess.map(LastResultSelector(this))
        fun invalidate() {
            _retryable.refresh()
        }
        // Waits for the first successful fetch, so callers do not receive the live data before it
        // has loaded once.
        suspend fun getLive(): LiveData<T> {
            _retryable.awaitValue()
            return lastResult
        }
    }

    internal val favoritesColumns = ColumnsReader(arrayOf(
        Columns.reminder_daysBefore,
        Columns.reminder_daysFrequency,
        Columns.lastNotifiedTime,
        Columns.entity
    ), FavoriteReader(Columns))

    override suspend fun getFavoritesIdsSetForTest(): Set<Id> {
        TODO()
    }

    /**
     * NATURAL JOIN matches rows on their shared column names, so a favorite without a stored
     * entity row is left out of the list.
     */
    private val favoritesUpdatable = Updatable<List<Favorite>>(emptyList()) {
        driver.executeQuery(
            """
           SELECT ${favoritesColumns.queryColumns}
           FROM favorites NATURAL JOIN entities
        """.trimIndent()
        ).readAll(favoritesColumns)
    }

    override suspend fun getFavorites(): LiveData<List<Favorite>> =
        favoritesUpdatable.getLive()

    override suspend fun isFavorite(id: Id): LiveData<Boolean> =
        getFavorites().map(FavoriteExistsCheck(id))

    override fun getFavoritesRetryable() = favoritesUpdatable.retryable



    /**
     * Fetches the remote favorites for the user with a GET to "user-favorite" and parses the JSON
     * response.
     */
    suspend fun getFavoriteFromDB(userId: String):data = http.request(
        "GET",
        "user-favorite",
        jsonObjectOf("userId" to userId),
        mapJson= { FavoriteFromDbParser(it) },
    )

     /**
      * Posts one add or remove action for a single entity and returns the parsed status of the
      * response.
      */
     suspend fun saveFavoriteToDB(userId: String, entityId: String,action : String): Boolean = http.request(
        "POST",
        "user-favorite",
        jsonObjectOf("userId" to userId,"favoriteId" to entityId,"action" to action),
        mapJson= { FavoriteStatusParser(it) },
    )

    /**
     * Without a uid nothing is fetched or merged. Local favorites missing remotely are uploaded
     * first, then each remote favorite with a known entity that is not yet local is stored with a
     * null uid, so it is not posted back.
     */
    override suspend fun updateFavoriteForUser(uid: String?){
         val data: data?
             if(uid==null)return
          data= getFavoriteFromDB(uid)
         val repo:DataRepo= inject(DataRepo)
        MergeInDB( data ,uid)
        for (favorite in data.favorites){
            val entity = repo.getEntityOrNull(deceasedRef(favorite))
            val isFav = isFavorite(deceasedRef(favorite))
                if ( !isFav.currentValue()!! &&
                    entity!=null
                ) {
                    setFavoriteWithNoReminder(entity, null)
                }
        }
    }

    override suspend fun getMergeFavorite(): LiveData<List<Favorite>> {
        return getFavorites()
    }

    /**
     * Compares the current local favorites with the remote list by id value and posts "add" for
     * each one the remote list lacks.
     */
    suspend fun MergeInDB (dbList : data,uid: String?){
      for(favorite in getFavorites().currentValue()!!){
          println(favorite.entity.id.idValue)
          val result=  dbList.favorites.none(){
              favorite.entity.id.idValue == it
          }
          println(result)
          if (result && uid != null){
              saveFavoriteToDB(uid,favorite.entity.id.idValue.toString(),"add")
          }

      }
    }

    private val historyColumns = ColumnsReader(arrayOf(
        Columns.entity
    ), HistoryEntityReader)

    /**
     * Ordering by ordinal descending lists the most recently added history entry first.
     */
    private val historyUpdatable = Updatable<List<Entity>>(emptyList()) {
        driver.executeQuery(
            """
           SELECT ${historyColumns.queryColumns}
           FROM history NATURAL JOIN entities
           ORDER BY ordinal DESC
        """.trimIndent()
        ).readAll(historyColumns)
    }

    override suspend fun getHistoryLive(): LiveData<List<Entity>> {
        return historyUpdatable.getLive()
    }

    override suspend fun addHistory(entity: Entity) = withDBContext {
        putEntity(entity)
        // The new ordinal is one above the current maximum, or 1 for an empty table; replacing an
        // existing entry by key gives it a new ordinal and moves it to the top.
        driver.execute(
            "INSERT OR REPLACE INTO history(entityId, ordinal) VALUES(?, (SELECT IFNULL(MAX(ordinal), 0) + 1 FROM history))",
            arrayOf(entity.id.toPathString())
        )
        // Keeps only the historyLimit highest ordinals; with limit 30 and ordinals 1 to 30, adding
        // a new entry gives it ordinal 31 and deletes ordinal 1.
        driver.execute(
            "DELETE FROM history WHERE ordinal NOT IN (SELECT ordinal FROM history ORDER BY ordinal DESC LIMIT ?)",
            arrayOf(historyLimit)
        )
        historyUpdatable.invalidate()
    }

    override suspend fun removeHistory(id: Id) = withDBContext {
        driver.execute("DELETE FROM history WHERE entityId = ?", arrayOf(id.toPathString()))
        cleanEntities()
        historyUpdatable.invalidate()
    }

    /**
     * Reads raw entity ids, including ones whose stored entity cannot be deserialized, and
     * converts each path string back to an Id.
     */
    override suspend fun getStoredEntityIds(): Set<Id> =
        withDBContextRead {
            val cursor = driver.executeQuery("SELECT entityId FROM entities")
            try {
                val list = mutableListOf<Id>()
                while (cursor.next()) {
                    val idString = cursor.getString(0)!!
                    list.add(idString.pathStringToId())
                }
                list
            } finally {
                cursor.close()
            }.toSet()
        }

    /**
     * Reads the favorite columns plus lastNotifiedTime; rows for which the reader returns null are
     * dropped by filterNotNull.
     */
    private val reminderStateColumns = ColumnsReader(arrayOf(
        *favoritesColumns.columns.toTypedArray(), Columns.lastNotifiedTime
    ), ReminderStateReader(Columns, this))

    private val reminderUpdatable = Updatable<List<ReminderState>>(emptyList()) {
        getReminders()
    }

    override suspend fun getReminders(): List<ReminderState> =
        withDBContextRead {
            driver.executeQuery(
                """
            SELECT ${reminderStateColumns.queryColumns} 
            FROM favorites NATURAL JOIN entities
            WHERE lastNotifiedTime IS NOT NULL
        """.trimIndent()
            ).readAll(reminderStateColumns).filterNotNull()
        }

    /**
     * Returns the last successful result without waiting, unlike getLive, so callers may see it
     * before the first load finishes.
     */
    override fun getRemindersLive(): LiveData<List<ReminderState>> {
        return reminderUpdatable.lastResult
    }

    /**
     * This runs through withDBContext, like the other writes.
     */
    override suspend fun setLastNotifiedTime(id: DeceasedId, localDateTime: LocalDateTime): Unit = withDBContext {
        driver.execute(
            "UPDATE favorites SET lastNotifiedTime = ? WHERE entityId = ?",
            arrayOf(localDateTime.toString(), id.toPathString())
        )
        // Only the reminder list is refreshed; the favorites list is not invalidated by a change
        // of notification time.
        reminderUpdatable.invalidate()
    }

    /**
     * Lets the service locator register and look up this database by its class key.
     */
    companion object :ServiceLocator.Key<FavoritesSqlDatabase>
}
