/*
 * Checks conversions between fractional point indices and distance along a route, and slicing its
 * locations between two fractional points.
 */
package il.co.jaldaza.navigation.logic

import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.testutils.RouteBuilder2
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.abs

class RouteArithmeticTest {
    /** Points at lng 0, 3, 7, 8 with distance = lng difference: cumulative distances 0, 3, 7, 8. */
    private val route = RouteBuilder2.build(distance = { other -> abs(other.lng - lng) }) {
        for (lng in listOf(0.0, 3.0, 7.0, 8.0)) point(0.0, lng)
    }

    @Test
    fun distanceAndPointConvertBothWays() {
        // Distance 5 lies in the segment from point 1 (3) to point 2 (7), at (5 - 3) / 4 = 0.5 of
        // it, so point 1.5; distanceAt goes back with 3 + 0.5 × 4 = 5.
        assertEquals(1.5, route.pointAtDistance(5.0), 1e-9)
        assertEquals(5.0, route.distanceAt(1.5), 1e-9)
        assertEquals(8.0, route.totalDistance, 1e-9)
        assertEquals(3.0, route.pointAtDistance(8.0), 0.0)
    }

    @Test
    fun locationsBetweenFractionalPointsKeepWholePointsInside() {
        // From point 0.5 (lng 1.5) to point 2.5 (lng 7.5), the whole points 1 and 2 between them
        // are kept.
        assertEquals(
            listOf(NavLocation(0.0, 1.5), NavLocation(0.0, 3.0), NavLocation(0.0, 7.0), NavLocation(0.0, 7.5)),
            route.locationsBetween(0.5, 2.5),
        )
        // Both ends fall inside segment 1–2, so only the interpolated lng values 3 + 0.25 × 4 = 4
        // and 3 + 0.75 × 4 = 6 are returned.
        assertEquals(listOf(NavLocation(0.0, 4.0), NavLocation(0.0, 6.0)), route.locationsBetween(1.25, 1.75))
        assertEquals(
            listOf(NavLocation(0.0, 1.5), NavLocation(0.0, 3.0), NavLocation(0.0, 5.0)),
            route.locationsBetween(0.5, 1.5),
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun distanceBeyondTheRouteIsRejected() {
        route.pointAtDistance(8.5)
    }
}
