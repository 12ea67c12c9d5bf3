/*
 * Tests the audio collection under the DemoData class rule. Synchronizing downloads the single
 * demo resource through a fake HTTP caller into the audio folder. The popup player is then checked
 * by capturing stdout while the main looper runs, until the expected report line appears. A second
 * test seeds a version-1 "audio_collection" database and checks that SqlResourcesDao keeps its
 * rows and can store a state.
 */
package il.co.jaldaza.cemeterynavigation.services.resources

import android.os.Looper
import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.folder.FolderKey
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.cemeterynavigation.services.resources.impl.ResourcesState
import il.co.jaldaza.cemeterynavigation.services.resources.impl.SqlResourcesDao
import il.co.jaldaza.cemeterynavigation.services.resources.impl.createAudioRepository
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.vm.appNavigationModel.PopupsMediaPlayer
import il.co.jaldaza.cemeterynavigation.utils.sqldelight.execute
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.files.toJvm
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioResourcesTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    /**
     * Every download returns these four bytes, so the synced file's contents can be compared
     * exactly.
     */
    private val sound = byteArrayOf(1, 2, 3, 4)

    /** The network: each download answers with [sound] (the demo collection names a public web file). */
    private val downloads = object : HttpCallerCreator {
        // Whatever the timeout or request, every caller answers with status 200 and sound as its
        // body. cancel does nothing.
        override fun createCaller(timeoutSeconds: Long?) = object : HttpCaller {
            override suspend fun request(data: HttpCaller.RequestData) = object : HttpCaller.Response {
                override val statusCode = 200
                override suspend fun readBodyString() = String(sound)
                override suspend fun readBodyBytes() = sound
                override fun cancel() = Unit
            }
        }
    }

    /** Runs [action] with the main looper turning until the printed reports contain [expected]. */
    private fun reportsOf(expected: String, action: () -> Unit): String {
        // System.out is swapped for an auto-flushing capture and restored in finally, even if
        // action throws. The looper is turned in 50 ms steps for up to 5 seconds. Whatever was
        // captured is returned even if expected never appeared, so the caller's assertion message
        // shows it.
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            action()
            val end = System.currentTimeMillis() + 5_000
            while (!out.toString().contains(expected) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        } finally {
            System.setOut(stdout)
        }
        return out.toString()
    }

    @Test
    fun theDemoCollectionIsSyncedAndAPopupPlaysItWhileAMissingOneIsReported() {
        lateinit var url: String
        var synced: KmpFile? = null
        onMain {
            // single() fails unless the demo collection holds exactly one resource.
            url = inject(RemoteDataSource).getAudioCollection().resources.keys.single().toString()
            // A repository built with the fake network is synchronized. The injected
            // AudioRepository is then expected to return the file that synchronization stored.
            createAudioRepository(inject(FolderService), inject(DriverProvider), inject(RemoteDataSource), downloads).synchronizeAndWait()
            synced = inject(AudioRepository).getResourceOrNull(url)
        }
        val file = synced!!.toJvm()
        // The synced file must be one of the audio folder's files; its path is the failure
        // message.
        assertTrue(file.path, inject(FolderService).get(FolderKey.AudioCollection).files().any { it.toJvm() == file })
        assertArrayEquals(sound, file.readBytes())

        // ShadowMediaPlayer can only prepare a data source once media info is registered for it:
        // here a 300 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(300, 10))
        val player = PopupsMediaPlayer(inject(AppAudioPlayer))
        val played = reportsOf("nav_play_success") { player.handlePopup(listOf(url)) }
        // A report names the event, then "resources" and the file name without its extension.
        assertTrue(played, played.contains("Reports.event(nav_play_success, (resources, Steinway_-_pronounce))"))
        // A URL that is not in the collection is reported as missing, under its file name "none".
        val missing = reportsOf("nav_play_missing") { player.handlePopup(listOf("https://example.org/a/none.mp3")) }
        assertTrue(missing, missing.contains("Reports.event(nav_play_missing, (resources, none))"))
    }

    @Test
    fun aVersion1CollectionDatabaseUpgradesAndStoresItsState() {
        val version1 = object : SqlDriver.Schema {
            override val version = 1
            override fun create(driver: SqlDriver) {
                driver.execute("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)")
                driver.execute("CREATE TABLE IF NOT EXISTS resources (id TEXT NOT NULL, etag TEXT NOT NULL, filename TEXT NOT NULL, PRIMARY KEY(id))")
            }
            override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) = Unit
        }
        // The seeded tables have nowhere to hold a state, so the state round trip below passes
        // only if the dao upgrades the file when it opens it.
        inject(DriverProvider).createDriver("audio_collection", version1).apply {
            execute("INSERT INTO resources (id, etag, filename) VALUES (?, ?, ?)", arrayOf("a", "e1", "a.mp3"))
        }.close()

        val dao = SqlResourcesDao(inject(DriverProvider))
        dao.setState(ResourcesState.Working)
        assertEquals(ResourcesState.Working, dao.getStateOrNull())
        assertEquals(listOf("a.mp3"), dao.getResources().map { it.filename })
    }
}
