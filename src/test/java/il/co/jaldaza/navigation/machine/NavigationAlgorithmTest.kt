/*
 * Drives NavigationAlgorithm as a state machine: next applies one NavInput to a NavState and
 * returns the new state, any popups and an arrival flag. started() feeds ActionStart with a
 * travel() route to the initial state. The tests cover progress, popups and arrival; small
 * backward moves; deviation and a recalculated route; and the parking leg.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.SignalLocation
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.testutils.buildRoute
import il.co.jaldaza.navigation.testutils.buildTravelData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationAlgorithmTest {
    private val popup = InstructionEvent(listOf("turn.mp3"), "turn")

    /** Four points on one parallel, about 94 m apart, with a popup at point 2. */
    private fun travel(mode: TravelMode = TravelMode.Walk, parkingFrom: Int? = null): TravelData = buildTravelData(mode) {
        for (i in 0..3) {
            if (i == parkingFrom) startStep(ParkingDirection())
            point(32.0, 35.0 + i * 0.001)
            if (i == 2) event(popup)
        }
    }

    private fun NavState.feed(input: NavInput) = NavigationAlgorithm.next(this, input)

    private fun started(data: TravelData) = NavigationAlgorithm.initialState().feed(ActionStart(data)).newState

    @Test
    fun signalsAlongTheRouteAdvanceProgressRaisePopupsAndArrive() {
        val start = started(travel())
        assertTrue(start.isNavigating)
        assertEquals(0.0, start.activeState!!.progressPoint, 1e-9)

        val mid = start.feed(EventNewSignal(SignalLocation(32.0, 35.0025)))
        // Lng 35.0025 is halfway between points 2 and 3, so progress is 2.5, past the popup added
        // after point 2.
        assertEquals(2.5, mid.newState.activeState!!.progressPoint, 1e-3)
        assertEquals(listOf(popup), mid.newPopups)
        assertFalse(mid.arrival)

        // 35.003 is the last point, 3, so arrival is reported and the state becomes inactive.
        val end = mid.newState.feed(EventNewSignal(SignalLocation(32.0, 35.003)))
        assertTrue(end.arrival)
        assertTrue(end.newState.isInactive)
    }

    @Test
    fun movingBackLessThanTheMinimumKeepsProgress() {
        val mid = started(travel()).feed(EventNewSignal(SignalLocation(32.0, 35.0015))).newState
        // about 4.7 m back along the route
        val back = mid.feed(EventNewSignal(SignalLocation(32.0, 35.00145))).newState
        // A delta of 0 means progress must stay exactly where mid left it.
        assertEquals(mid.activeState!!.progressPoint, back.activeState!!.progressPoint, 0.0)
    }

    @Test
    fun deviationWaitsForARecalculatedRoute() {
        // Lat 32.001 lies about 111 m north of the route, beside progress point 1.5.
        val off = started(travel()).feed(EventNewSignal(SignalLocation(32.001, 35.0015))).newState
        assertTrue(off.isDeviating)

        val newRoute = buildRoute {
            point(32.001, 35.0015)
            point(32.0, 35.003)
        }
        val resumed = off.feed(EventRecalcResult(newRoute)).newState
        assertTrue(resumed.isNavigating)
        assertEquals(newRoute, resumed.activeState!!.route)
    }

    @Test
    fun parkingLegHoldsUntilParkThenAsksForAWalkingRoute() {
        // In drive mode with the parking step starting at point 2, a signal at 2.5 puts the state
        // in the parking leg.
        val parking = started(travel(TravelMode.Drive, parkingFrom = 2))
            .feed(EventNewSignal(SignalLocation(32.0, 35.0025))).newState
        assertTrue(parking.isParking)

        // ActionPark is expected to switch the travel mode to Walk and leave the state deviating,
        // the state that the deviation test resolves with EventRecalcResult.
        val parked = parking.feed(ActionPark()).newState
        assertTrue(parked.isDeviating)
        assertEquals(TravelMode.Walk, parked.activeState!!.travelMode)
    }

    @Test(expected = IllegalStateException::class)
    fun parkOutsideAParkingLegIsRejected() {
        // travel() without parkingFrom has no parking step, so ActionPark is expected to throw
        // IllegalStateException.
        started(travel()).feed(ActionPark())
    }
}
