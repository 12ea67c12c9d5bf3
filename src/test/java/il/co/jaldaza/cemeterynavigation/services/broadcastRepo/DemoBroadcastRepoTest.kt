/*
 * Resolves BroadcastRepo from a demo locator, so the repo and its user id come from demo mode and
 * the test instance id. JUnit builds a new test instance for each test, so every test gets a fresh
 * locator and its own demo repo state.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.cemeterynavigation.services.demoServices
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * In demo mode: DemoBroadcastRepo lists its seeded events and runs a created event from
 * waiting through live to finished.
 */
@RunWith(RobolectricTestRunner::class)
class DemoBroadcastRepoTest {
    private val repo = demoServices().inject(BroadcastRepo)

    @Test
    fun seededEventsAreListedWithTheUsersOwnOne() = onMain {
        assertTrue(repo is DemoBroadcastRepo)
        // The user id is built from the instance id that testServices binds in AppContext.
        assertEquals(BroadcastUserId("fii_instance-1"), repo.userIdOrThrow)

        val events = repo.getEvents(repo.userIdOrThrow, null)

        assertEquals(5, events.size)
        // Of the five seeded events, exactly one is owned by the user.
        assertEquals(listOf("הלווייה"), events.filter { it.userOwned }.map { it.title })
    }

    @Test
    fun aCreatedEventGoesLiveForItsTransmitterAndReceiversThenFinishes() = onMain {
        val id = repo.createEvent(repo.userIdOrThrow, BroadcastEventDetails(title = "אזכרה"))

        val waiting = repo.getEvent(repo.userIdOrThrow, id, null) as TransmitterEvent
        // Start returns the transmitter's view with the demo RTMP link; while the event is live,
        // the receiver's view carries the demo HLS link.
        val live = repo.sendEventAction(id, BroadcastEventAction.Start)
        val received = repo.getReceiverEvent(id)
        // Close finishes the event and clears the RTMP link again.
        val finished = repo.sendEventAction(id, BroadcastEventAction.Close)

        assertEquals(EventStatus.Waiting, waiting.status)
        assertNull(waiting.rtmpLink)
        assertEquals(EventStatus.Live to demoRtmpLink, live.status to live.rtmpLink)
        assertEquals(demoHlsLink, received.broadcastLink)
        assertEquals(EventStatus.Finished to null, finished.status to finished.rtmpLink)
    }
}
