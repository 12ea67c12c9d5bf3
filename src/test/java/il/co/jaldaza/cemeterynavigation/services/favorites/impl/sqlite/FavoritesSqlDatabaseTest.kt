/*
 * Tests the SQLite store that keeps favorites, reminders, visit history and the entities they
 * refer to, under Robolectric. A store is reached either through a service locator, where
 * FavoritesRepository and HistoryRepository must resolve to the same FavoritesSqlDatabase for the
 * cast in the first test to hold, or built directly by testDatabase with its own clock, history
 * limit and entity source. Entities are kept in a table of their own, so a row stays only while a
 * favorite or a history entry still points at it. When stored entity rows cannot be used, the
 * store refetches them by id from the entity source.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite

import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.KtorHttpCaller
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.services.testServices
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.execute
import il.co.jaldaza.kmp.reactive.onMain
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalDateTime
import il.co.jaldaza.kmp.time.TestClock
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opens "<name>.db" in the app's files, as the Android binding does. */
internal val testDriverProvider = object : DriverProvider {
    // The file is named only by dbName, so a second driver opened with the same name reaches the
    // same file. The version-1 test depends on this to seed rows before the store opens the file.
    override fun createDriver(dbName: String, schema: SqlDriver.Schema): SqlDriver =
        AndroidSqliteDriver(schema, RuntimeEnvironment.getApplication(), "$dbName.db")
}

/** The services with the store's platform bindings: its database file and an HTTP caller. */
internal fun storeTestLocator(): ServiceLocator = testServices {
    // The store built through the locator and the one built by testDatabase both open their files
    // through testDriverProvider.
    singleton(DriverProvider) { testDriverProvider }
    singleton(HttpCallerCreator) {
        object : HttpCallerCreator {
            /**
             * The timeout is ignored: every caller is a KtorHttpCaller(null).
             */
            override fun createCaller(timeoutSeconds: Long?): HttpCaller = KtorHttpCaller(null)
        }
    }
}

/** A deceased that died and was buried on [date] (a civil date; the Hebrew date is the same day). */
internal fun testDeceased(guid: String, date: LocalDate = LocalDate.of(2020, 3, 10)): Deceased = deceased(
    id = DeceasedId(guid),
    cemeteryId = CemeteryId(1),
    cemeteryName = "Har HaMenuchot",
    firstName = "First$guid",
    lastName = "Last$guid",
    deceasedDate = MultiDate(date),
    burialDate = MultiDate(date),
    location = NavLocation(31.79, 35.18),
    mapId = MapId(1),
    extCatId = null,
    hasLocation = true
).asFullDeceased()

/** The store on its own parameters, with the locator's AppContext and Http; [source] answers the entity refetches. */
internal fun testDatabase(
    clock: Clock = TestClock(),
    historyLimit: Int? = null,
    source: List<Deceased> = emptyList(),
    locator: ServiceLocator = storeTestLocator(),
) = FavoritesSqlDatabase(
    FavoritesSqlDatabase.Parameters(
        driverProvider = testDriverProvider,
        clock = clock,
        historyLimit = historyLimit,
        entitySource = object : FavoritesEntitySource {
            // Answers a refetch with the first deceased in source whose id matches, or null. With
            // the default empty source, every refetch comes back null.
            override suspend fun getDeceased(id: DeceasedId) = source.firstOrNull { it.id == id }
        }
    ),
    locator.inject(AppContext),
    locator.inject(Http)
)

@RunWith(RobolectricTestRunner::class)
class FavoritesSqlDatabaseTest {

    // JUnit creates a new instance for each test method, so each test gets a fresh locator.
    private val locator = storeTestLocator()

    @Test
    fun aRemovedFavoriteKeepsItsEntityOnlyWhileHistoryRefersToIt() = onMain {
        // This and the next injection must resolve to one store, because the favorite's entity is
        // later checked against history.
        val favorites = locator.inject(FavoritesRepository)
        val history = locator.inject(HistoryRepository)
        val (a, b) = listOf(testDeceased("a"), testDeceased("b"))
        favorites.setFavoriteWithNoReminder(a, null)
        favorites.setFavoriteWithNoReminder(b, null)
        // a is now referred to by both a favorite and a history entry, while b is referred to only
        // by its favorite.
        history.addHistory(a)
        assertEquals(setOf(a.firstName, b.firstName), favorites.getFavorites().currentValue().map { (it.entity as Deceased).firstName }.toSet())
        assertEquals(true, favorites.isFavorite(a.id).currentValue())

        favorites.removeFavorite(a.id, null)
        val store = favorites as FavoritesSqlDatabase
        assertEquals(listOf<Id>(b.id), favorites.getFavorites().currentValue().map { it.entity.id })
        assertEquals(false, favorites.isFavorite(a.id).currentValue())
        // a is no longer a favorite, but its entity row survives because the history entry still
        // refers to it.
        assertEquals(setOf<Id>(a.id, b.id), store.getStoredEntityIds())
        history.removeHistory(a.id)
        // Once nothing refers to a, its entity is gone, and b stays because of its favorite.
        assertEquals(setOf<Id>(b.id), store.getStoredEntityIds())
    }

    @Test
    fun historyKeepsTheNewestUpToItsLimitAndARevisitMovesToTheTop() = onMain {
        // With a limit of 2, adding a, b and c evicts the oldest, a. The list reads newest first,
        // giving [c, b].
        val history = testDatabase(historyLimit = 2)
        val (a, b, c) = listOf(testDeceased("a"), testDeceased("b"), testDeceased("c"))
        history.addHistory(a)
        history.addHistory(b)
        history.addHistory(c)
        assertEquals(listOf(c.id, b.id), history.getHistoryLive().currentValue().map { it.id })
        // Adding b again does not create a duplicate: it moves b ahead of c, giving [b, c].
        history.addHistory(b)
        assertEquals(listOf(b.id, c.id), history.getHistoryLive().currentValue().map { it.id })
    }

    @Test
    fun onlyAFavoriteWithAReminderHasAReminderState() = onMain {
        // The clock is fixed at 1,000,000 ms. A new reminder's lastNotifiedTime is expected to
        // start at LocalDateTime.now(clock).
        val clock = TestClock().apply { millis = 1_000_000 }
        val store = testDatabase(clock)
        val reminders: ReminderRepository = store
        val (a, b) = listOf(testDeceased("a"), testDeceased("b"))
        val reminder = DeceasedReminder(daysBefore = 7, daysFrequency = 2)
        store.setFavoriteWithReminder(a, reminder, null)
        store.setFavoriteWithNoReminder(b, null)
        // single() fails unless b, a favorite without a reminder, is left out of the reminder
        // states.
        val state = reminders.getReminders().single()
        assertEquals(Triple(a.id, reminder, LocalDateTime.now(clock)), Triple(state.favorite.entity.id, state.favorite.reminder, state.lastNotifiedTime))

        val notified = LocalDateTime.of(2021, 1, 1, 8, 0)
        // Overwrites the time for a only; the reminder settings themselves stay as they were, as
        // the next two checks show.
        reminders.setLastNotifiedTime(a.id, notified)
        assertEquals(notified, reminders.getReminders().single().lastNotifiedTime)
        assertEquals(reminder, store.getIdFavorite(a.id).currentValue()?.reminder)

        // Setting it again with no reminder keeps the favorite and ends its reminder.
        store.setFavoriteWithNoReminder(a, null)
        assertEquals(emptyList<Any>(), reminders.getReminders())
        assertEquals(null, store.getIdFavorite(a.id).currentValue()?.reminder)
    }

    @Test
    fun aVersion1DatabaseKeepsItsRowsAndRefetchesItsEntities() = onMain {
        val (a, b) = listOf(testDeceased("a"), testDeceased("b"))
        // A bare version-1 layout with the four tables the store is expected to upgrade. migrate
        // does nothing because this schema is only ever created.
        val version1 = object : SqlDriver.Schema {
            override val version = 1
            override fun create(driver: SqlDriver) {
                driver.execute("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)")
                driver.execute("CREATE TABLE favorites (entityId TEXT PRIMARY KEY, reminder_daysBefore INTEGER, reminder_daysFrequency INTEGER, lastNotifiedTime TEXT)")
                driver.execute("CREATE TABLE history (entityId TEXT PRIMARY KEY, ordinal INTEGER, visitedTime TEXT)")
                driver.execute("CREATE TABLE entities (entityId TEXT PRIMARY KEY, entity TEXT, savedTime TEXT)")
            }
            override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) = Unit
        }
        // The rows are seeded and the driver is closed before the store opens the same file. Ids
        // take the stored form "Deceased/<guid>". Favorite a has no entity row at all, and b's
        // entity is an empty JSON object, so neither can be read as a Deceased.
        testDriverProvider.createDriver("favorites", version1).apply {
            execute("INSERT INTO favorites (entityId) VALUES (?)", arrayOf("Deceased/a"))
            execute("INSERT INTO history (entityId, ordinal, visitedTime) VALUES (?, ?, ?)", arrayOf("Deceased/b", 1, "2020-01-01"))
            execute("INSERT INTO entities (entityId, entity, savedTime) VALUES (?, ?, ?)", arrayOf("Deceased/b", "{}", "2020-01-01"))
        }.close()

        // Both entities are available from source, so the upgrade can refetch a and b in full.
        val store = testDatabase(source = listOf(a, b))
        assertEquals(listOf(a.firstName), store.getFavorites().currentValue().map { (it.entity as Deceased).firstName })
        assertEquals(listOf(b.firstName), store.getHistoryLive().currentValue().map { (it as Deceased).firstName })
        // After the refetch, both ids have stored entity rows.
        assertEquals(setOf<Id>(a.id, b.id), store.getStoredEntityIds())
    }
}
