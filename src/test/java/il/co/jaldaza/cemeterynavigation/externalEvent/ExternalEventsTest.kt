/*
 * Checks that external events reach the right screen. makePendingIntent wraps an event in an
 * immutable PendingIntent that starts MainActivity, SimpleFWA or RoutesActivity, depending on the
 * event. A broadcast whose data cannot be read as an event is logged through Reports instead of
 * being thrown out of the receiver.
 */
package il.co.jaldaza.cemeterynavigation.externalEvent

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.ui.activities.MainActivity
import il.co.jaldaza.cemeterynavigation.ui.activities.RoutesActivity
import il.co.jaldaza.cemeterynavigation.ui.activities.SimpleFWA
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.TravelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class ExternalEventsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends the pending intent, drains the main looper so the start is delivered, then returns the
     * class name of the next activity Robolectric recorded as started, or null if there is none.
     */
    private fun startedBy(event: ExternalEvent): String? {
        makePendingIntent(app, event).send()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test
    fun pendingIntentsOpenMainPlaceDetailsAndRoutes() {
        assertTrue(shadowOf(makePendingIntent(app, OpenMainEvent())).isImmutable)
        val place = DeceasedId("d-1").toPlaceReference()
        // Each call consumes one recorded start, so each expected activity is paired with the
        // event sent in the same call.
        assertEquals(MainActivity::class.java.name, startedBy(OpenMainEvent()))
        assertEquals(SimpleFWA::class.java.name, startedBy(OpenPlaceDetailsEvent(place)))
        assertEquals(RoutesActivity::class.java.name, startedBy(OpenRoutesEvent(DestinationQuery(MapId(1), TravelMode.Walk, place))))
    }

    @Test
    fun aBadDataStringIsReportedNotThrown() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The logged report can only be seen as printed text, so standard output is captured;
        // autoflush keeps every line out of the stream's buffer.
        System.setOut(PrintStream(out, true))
        try {
            // The explicit intent targets the receiver class directly, with a data URI that does
            // not parse as any event.
            app.sendBroadcast(Intent(app, ExternalEventBroadcastReceiver::class.java)
                .setAction("il.co.jaldaza.cemeterynavigation.action.ExternalEvent").setData(Uri.parse("app://not-an-event")))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Restored in finally so that a failure cannot leave later tests writing into this
            // buffer.
            System.setOut(stdout)
        }
        assertTrue(out.toString(), out.toString().contains("Reports.logError(${BadExternalEventException::class.java.name}: Failed to handle external event"))
    }
}
