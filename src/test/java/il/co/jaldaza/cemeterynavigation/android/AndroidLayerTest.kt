/*
 * Checks the Android bindings of the app's service locator under Robolectric. It resolves a list
 * of keys through inject, sends a GET and a multipart upload to a MockWebServer through the caller
 * that HttpCallerCreator builds, and checks that preference values survive a freshly built
 * preferences service. It also plays files through the shadowed MediaPlayer. The tests share only
 * the Robolectric application and whatever inject returns. The audio tests must register
 * ShadowMediaPlayer media info for a file's path before playback starts, and the HTTP test reuses
 * one caller for the server calls and for the closed-port call.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.media.MediaPlayer
import android.os.Looper
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.anniversary.ReminderNotificationScheduler
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.BroadcastLiveRepo
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.FavoritesSqlDatabase
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.cemeterynavigation.services.geofence.CemeteryGeofenceService
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.platformLocationServiceKey
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.cemeterynavigation.services.reports.BasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.PrintBasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensServiceImpl
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.signIn.FirebaseAuthService
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus.ArrivalNotificationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus.UserNavigationStatus
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksHttp.AdminHttp
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tempFiles.TempFilesService
import il.co.jaldaza.cemeterynavigation.services.toolTip.TooltipService
import il.co.jaldaza.cemeterynavigation.services.userKindService.UserPropertiesService
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier
import il.co.jaldaza.cemeterynavigation.ui.services.fcm.AndroidCFBMessagingNotifier
import il.co.jaldaza.kmp.files.toKmpFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidLayerTest {

    @Test
    fun everyKeyTheAppLooksUpIsBoundAndDebugBuildsPrintReports() {
        // A key left off this list is never checked by this test. Entries mix service keys with
        // platform keys such as FBCMessaging.PlatformKey and ScreensServiceImpl.PlatformDelegate.
        val keys = listOf(
            AdminAuthService, AdminHttp, AndroidCFBMessagingNotifier, AppAudioPlayer, AppContext,
            ArrivalNotificationStatus, AudioRepository, BasicReports, BroadcastLiveRepo, BroadcastRepo,
            CemeteryGeofenceService, DataRepo, DebugPreferences, DriverProvider, FBCMessaging,
            FBCMessaging.PlatformKey, FavoritesRepository, FavoritesSqlDatabase, FirebaseAuthService,
            FolderService, HistoryRepository, Http, HttpCallerCreator, LocationService, NavigationService,
            NetworkErrorClassifier, ParkingLocationStatus, ReminderNotificationScheduler, ReminderRepository,
            RemoteDataSource, Reports, RoutesCalculatorService, ScreensService, ScreensServiceImpl.PlatformDelegate,
            ServiceRegionManager, SharedPreferencesService, SignInService, TasksRepo, TempFilesService,
            TooltipService, UserNavigationStatus, UserPropertiesService, platformLocationServiceKey,
        )
        // A failing lookup is rethrown as an AssertionError that names the key and keeps the
        // original cause, so the report shows which binding is missing. checkNotNull also fails
        // when a binding resolves to null.
        keys.forEach { key -> checkNotNull(runCatching { inject(key) }.getOrElse { throw AssertionError("$key: $it", it) }) }
        // assertSame compares identity, so in this build BasicReports must resolve to the
        // PrintBasicReports object itself.
        assertSame(PrintBasicReports, inject(BasicReports))
    }

    @Test
    fun okHttpCallerGetsUploadsWithProgressAndAClosedPortIsANetworkError() = runBlocking {
        val server = MockWebServer()
        // MockWebServer answers in enqueue order. The first request gets the default 200 with
        // "hello", and the second gets 201 with "ok".
        server.enqueue(MockResponse().setBody("hello"))
        server.enqueue(MockResponse().setResponseCode(201).setBody("ok"))
        server.start()
        // The same caller serves both server requests and the closed-port request after the server
        // shuts down.
        val caller = inject(HttpCallerCreator).createCaller(5)
        try {
            val get = caller.request(HttpCaller.RequestData("GET", server.url("/a").toString(), mapOf("X-A" to "1"), null))
            assertEquals(200 to "hello", get.statusCode to get.readBodyString())
            // takeRequest waits up to five seconds and returns null on timeout, which the !! turns
            // into a failure. Method, path and the custom header are compared as one string.
            assertEquals("GET /a 1", server.takeRequest(5, TimeUnit.SECONDS)!!.run { "$method $path ${getHeader("X-A")}" })

            val progress = mutableListOf<Long>()
            // A 3000-byte file part is made entirely of the value 7. The listener appends every
            // progress value it receives.
            val file = HttpCaller.FilePart("photo", "p.jpg", "image/jpeg", HttpCaller.BytesSource.Array(ByteArray(3000) { 7 }),
                object : HttpCaller.ProgressListener { override fun onBytesProgress(bytes: Long) { progress += bytes } })
            val post = caller.request(HttpCaller.RequestData("POST", server.url("/up").toString(), emptyMap(),
                HttpCaller.CallerBody.Multipart(mapOf("comment" to "c"), file)))
            assertEquals(201, post.statusCode)
            val body = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
            assertTrue(body, body.contains("name=\"comment\"") && body.contains("filename=\"p.jpg\""))
            // Only the ends of the progress sequence are checked: the first report must be 0 and
            // the last the full 3000 bytes, however the upload is chunked in between.
            assertEquals(listOf(0L, 3000L), listOf(progress.first(), progress.last()))
        } finally {
            // Shutting down in finally releases the server's port even when an assertion above
            // fails.
            server.shutdown()
        }

        // ServerSocket(0) takes a free ephemeral port and use closes it at once, so nothing is
        // listening there when the request is sent.
        val closedPort = ServerSocket(0).use { it.localPort }
        // exceptionOrNull()!! makes the test fail if the request to the closed port unexpectedly
        // succeeds.
        val error = runCatching { caller.request(HttpCaller.RequestData("GET", "http://127.0.0.1:$closedPort/", emptyMap(), null)) }
            .exceptionOrNull()!!
        // The connection failure must be recognised by the same NetworkErrorClassifier the UI
        // resolves through inject.
        assertTrue("$error", inject(NetworkErrorClassifier).isNetworkError(error))
    }

    @Test
    fun sharedPreferencesKeepADebugPreferenceAndADoubleWhole() {
        // Each read goes through a newly built service, so a value can only pass if it was
        // persisted, not merely held in an object.
        val context = RuntimeEnvironment.getApplication()
        DebugPreferences(AndroidAppContext(context), AndroidSharedPreferencesService(context)).mapDebug.value = true
        assertEquals(true, DebugPreferences(AndroidAppContext(context), AndroidSharedPreferencesService(context)).mapDebug.value)
        // 31.776719 has enough significant digits that it passes only if the Double serializer
        // round-trips the stored value exactly.
        AndroidSharedPreferencesService(context).bundle("test").property("latitude", Double.serializer()).value = 31.776719
        assertEquals(31.776719, AndroidSharedPreferencesService(context).bundle("test").property("latitude", Double.serializer()).value)
    }

    @Test
    fun audioPlayerPlaysALocalFileToItsEnd() {
        val file = File.createTempFile("popup", ".mp3")
        // MediaInfo gives an 800 ms duration and a 10 ms preparation delay for the temp file's
        // path. The shadow player has no data for a source that was not registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(800, 10))
        var done = false
        // Dispatchers.Unconfined runs the coroutine on the test thread up to its first suspension,
        // so playback starts before the looper is advanced.
        GlobalScope.launch(Dispatchers.Unconfined) {
            inject(AppAudioPlayer).playSequence(listOf(file.toKmpFile()))
            done = true
        }
        // Advancing the main looper by 2 s covers the 10 ms preparation and the 800 ms track, so
        // playSequence returns and done is set.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(done)
    }

    @Test
    fun audioPlayerCancelledWhilePlayingStopsThePlayback() {
        val file = File.createTempFile("popup", ".mp3")
        // A 5000 ms duration keeps the track playing after the 1 s of idling below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(5000, 10))
        val players = mutableListOf<ShadowMediaPlayer>()
        // The create listener records every shadow player made. single() later requires that
        // exactly one was created.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // The player is built directly rather than through inject, so the recorded shadow belongs
        // to the playback this job runs.
        val job = GlobalScope.launch(Dispatchers.Unconfined) { AndroidAudioPlayer(RuntimeEnvironment.getApplication()).playSequence(listOf(file.toKmpFile())) }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        // The IDLE state is checked right after cancel, with no looper idling, so the stop has to
        // happen during cancellation itself.
        job.cancel()
        assertEquals(ShadowMediaPlayer.State.IDLE, players.single().state)
    }
}
