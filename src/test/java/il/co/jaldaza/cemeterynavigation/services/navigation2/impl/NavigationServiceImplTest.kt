/*
 * Runs the full navigation stack on Robolectric's main looper. It installs a locator with a no-op
 * platform location service as the process-wide locator and switches the debug preferences to demo
 * data and the Maklef location source. It then computes a drive route and steps through the user
 * actions the states wait for: exitBuilding, park and a floor choice. Between steps, runUntil
 * turns the looper until each expected state shows up, and subscriptions with Lifetime.forever
 * collect the arrival and stop events for the final checks.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import android.os.Looper
import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.initServiceLocator
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.location.impl.NoOpLocationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.cemeterynavigation.services.platformLocationServiceKey
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.cemeterynavigation.services.testServices
import il.co.jaldaza.cemeterynavigation.ui.runUntil
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.data.TravelMode
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The navigation services as Singletons.kt joins them, with the demo data and the demo location
 * (a drive around the demo map every 2 s), navigate a deceased's route through its building leg,
 * parking and the walking route recalculated from the parking, to arrival.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationServiceImplTest {

    /**
     * Platform location is a no-op here, so positions come only from the location source chosen in
     * the debug preferences.
     */
    private fun locator(): ServiceLocator = testServices {
        singleton(platformLocationServiceKey) { NoOpLocationService() }
    }.also { locator ->
        // inject() reads one locator per process; a test before this one may have set it.
        try {
            initServiceLocator(locator)
        } catch (e: IllegalStateException) {
            // Writes the static field behind the top-level locator in InjectKt by reflection, so
            // the new locator replaces the one an earlier test set.
            Class.forName("il.co.jaldaza.cemeterynavigation.InjectKt").getDeclaredField("_mainLocator")
                .apply { isAccessible = true }.set(null, locator)
        }
    }

    @Test
    fun demoDriveIsNavigatedThroughBuildingAndParkingToArrival() {
        val locator = locator()
        locator.inject(DebugPreferences).apply {
            demoData.value = true
            locationSource.value = DebugPreferences.LocationSource.Maklef
        }
        val navigation = locator.inject(NavigationService)
        val routes = locator.inject(RoutesCalculatorService)
        val parking = locator.inject(ParkingLocationStatus)
        val destination = DeceasedId("5").toPlaceReference()

        val offeredFloors = mutableListOf<Int>()
        // The route is requested in appCoroutineScope while the test thread pumps the looper. Each
        // floor prompt is answered with OutsideFloor, and the size of its options is recorded.
        val asked = appCoroutineScope.async {
            val query = DestinationQuery(routes.getMapId(destination)!!, TravelMode.Drive, destination)
            routes.askNavigationDetailedRoute(AskNavigationParams(query, onProgress = {
                // The demo map is one building: its two floors and the outside are offered.
                if (it is ComputeQueryProgress.SelectingFloor) {
                    offeredFloors += it.floors.size
                    it.select(OutsideFloor)
                }
            }))!!
        }
        // Expects exactly one floor prompt offering 3 choices.
        runUntil("route") { asked.isCompleted }
        assertEquals(listOf(3), offeredFloors)

        val arrivals = mutableListOf<PlaceReference>()
        val stops = mutableListOf<TravelData?>()
        // Both subscriptions last forever, collecting every arrival and every stop for the checks
        // at the end.
        navigation.onArrival.subscribe(Lifetime.forever) { arrivals += it }
        navigation.onNavigationStop.subscribe(Lifetime.forever) { stops += it }
        // The drive route is kept so the test can later confirm that navigation switched to a
        // different route.
        val driveRoute = asked.getCompleted().travelData.route
        navigation.startNavigation(asked.getCompleted().travelData)
        assertTrue(navigation.state.isNavigating)

        // The building leg holds progress until the user leaves it (two demo fixes later).
        runUntil("building leg") { navigation.state.isBuilding }
        // Four seconds of demo fixes pass without leaving the building leg, so only exitBuilding
        // ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000))
        assertTrue(navigation.state.isBuilding)
        navigation.exitBuilding()

        runUntil("parking") { navigation.state.isParking }
        // Parking puts navigation into the deviating state at once, while the parking memory is
        // stored later, so the test waits for it.
        navigation.park()
        assertTrue(navigation.state.isDeviating)
        runUntil("parking memory") { parking.parkingMemory != null }

        // The walking route from the parking is calculated once the user picks a floor.
        runUntil("floor selection") { navigation.recalculationStateLive.currentValue() is RecalculationState.FloorSelecting }
        (navigation.recalculationStateLive.currentValue() as RecalculationState.FloorSelecting).selectFloor(OutsideFloor)
        // Waits until the active route is non-null and differs from the drive route, meaning the
        // walking recalculation has taken over.
        runUntil("recalculated route") { navigation.state.activeState?.route.let { it != null && it != driveRoute } }
        assertEquals(TravelMode.Walk, navigation.state.activeState!!.travelMode)

        runUntil("arrival") { arrivals.isNotEmpty() }
        assertEquals(listOf(destination), arrivals)
        assertTrue(navigation.state.isInactive)
        // Exactly one stop is reported, for the arrival. Its route is the recalculated one, not
        // the drive route.
        assertEquals(listOf(destination), stops.map { it!!.route.destination })
        assertNotEquals(driveRoute, stops.single()!!.route)
    }
}
