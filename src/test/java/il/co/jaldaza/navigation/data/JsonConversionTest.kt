/*
 * Builds a four-point route with a progress step, an instruction event and a parking step, writes
 * it to JSON text and parses it back. The test then checks that points, edge properties, events,
 * parking point, directions and total distance all match.
 */
package il.co.jaldaza.navigation.data

import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.navigation.testutils.buildRoute
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonConversionTest {
    @Test
    fun routeSurvivesWritingAndReading() {
        val route = buildRoute {
            point(32.0, 35.0)
            startStep(NavigationDirection.Progress("go", "icon.png"))
            point(32.0, 35.001)
            event(InstructionEvent(listOf("a.mp3"), "turn"))
            startStep(ParkingDirection())
            point(32.0, 35.002)
            point(32.0, 35.003)
        }
        // Going through toString and parseJson tests the text form, not just the object tree.
        val read = parseJson(route.toJson().toString()).scope.asRoute()

        assertEquals(route.pointsLocations, read.pointsLocations)
        assertEquals(route.edges.map { it.properties }, read.edges.map { it.properties })
        assertEquals(route.events, read.events)
        assertEquals(route.parkingPoint, read.parkingPoint)
        assertEquals(listOf(1.0, 3.0), read.directions.keys.toList())
        assertEquals(NavigationDirection.Progress("go", "icon.png"), read.directions[1.0])
        // For the parking direction, only the type is checked.
        assertEquals(true, read.directions[3.0] is ParkingDirection)
        assertEquals(route.totalDistance, read.totalDistance, 1e-9)
    }
}
