/*
 * Runs live navigation scenarios on the DemoData("Maklef") set. Routes are requested from
 * RoutesCalculatorService inside appCoroutineScope and awaited with runUntil. They are then
 * started either directly through NavigationService or with the route screen's navigate button.
 * Started and stopped services, started activities and dialogs are read from Robolectric shadows
 * after the main looper idles. Arrival tests wait on NavigationService's state becoming inactive
 * rather than on a fixed delay, because arrival depends on how far the demo positions have moved.
 */
package il.co.jaldaza.cemeterynavigation.ui.services.navigation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.Maklef
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routes.AskNavigationParams
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.parkingLabel
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails.DeceasedDetailsFragment
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.runUntil
import il.co.jaldaza.cemeterynavigation.ui.screens.NavigationOptionsDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.routes3.ParkingArrivalDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.routes3.RoutesFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.routes3.pickOutsideFloorIfAsked
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.DeceasedDetailsViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails.viewingOf
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommandName
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.TravelMode
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starting a route in the app starts NavigationUIService in the foreground, whose notification
 * then names the destination; stopping the route stops the service. Walking the demo positions to
 * the deceased arrives: the navigation and its service end and the deceased's details open. After a
 * restart the main screen offers the stored navigation again, and accepting reopens its route. Reaching
 * a parking place asks whether the user arrived at the parking (to navigate out of the cemetery). During a
 * navigation the deceased's navigate button lists the nav commands computed for that state, and continuing
 * reopens the route.
 */
@RunWith(RobolectricTestRunner::class)
class LiveNavigationTest {
    /**
     * The Robolectric application is used to read started and stopped services and activities, and
     * to look up texts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Asks the app's routes service for the driving route to the demo deceased and starts navigating it. */
    private fun startNavigatingToTheDeceased(): NavigationService {
        val routes = inject(RoutesCalculatorService)
        val destination = DeceasedId("5").toPlaceReference()
        // The route is computed in the app's own scope while the test polls, so app coroutines
        // keep running.
        val asked = appCoroutineScope.async {
            // getMapId!! fails the test if the destination has no map.
            val query = DestinationQuery(routes.getMapId(destination)!!, TravelMode.Drive, destination)
            // Whenever the computation asks for a floor, the callback answers OutsideFloor, so no
            // user pick is needed.
            routes.askNavigationDetailedRoute(AskNavigationParams(query, onProgress = {
                if (it is ComputeQueryProgress.SelectingFloor) it.select(OutsideFloor)
            }))!!
        }
        // runUntil polls until the deferred completes. getCompleted is only valid after that.
        runUntil("route") { asked.isCompleted }
        return inject(NavigationService).also {
            it.startNavigation(asked.getCompleted().travelData)
            // Idling the main looper lets the start's effects, such as the service start, happen
            // before callers read the shadows.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aRouteAskedWithoutAFloorPickerStartsOutside() {
        val routes = inject(RoutesCalculatorService)
        val destination = DeceasedId("5").toPlaceReference()
        val asked = appCoroutineScope.async {
            // The same request without an onProgress callback must still produce a non-null route,
            // so the calculation has to settle the floor by itself.
            routes.askNavigationDetailedRoute(AskNavigationParams(DestinationQuery(routes.getMapId(destination)!!, TravelMode.Drive, destination)))
        }
        runUntil("route") { asked.isCompleted }
        assertNotNull(asked.getCompleted())
    }

    @Test
    fun aStartedRouteRunsTheForegroundServiceAndItsNotification() {
        val navigation = startNavigatingToTheDeceased()

        // nextStartedService takes the earliest recorded start intent off the shadow's queue.
        val started = shadowOf(app).nextStartedService
        assertEquals(NavigationUIService::class.java.name, started.component!!.className)
        // Robolectric does not run a service when it is started. The test builds
        // NavigationUIService from the recorded intent and calls onStartCommand with flags 0 and
        // start id 1 to make it post its foreground notification.
        val service = Robolectric.buildService(NavigationUIService::class.java, started).create().startCommand(0, 1).get()
        // The title is checked at once. The destination text arrives later, so it is polled for
        // below.
        assertEquals("Navigating", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        runUntil("destination in the notification") {
            // Polls the notification with id 31435 until its text begins with "Navigating to ".
            // The id must match the one the service posts under.
            manager.getNotification(31435)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.startsWith("Navigating to ") == true
        }

        navigation.stopNavigation()
        shadowOf(Looper.getMainLooper()).idle()
        // Stopping the navigation must stop the same service that was started.
        assertEquals(NavigationUIService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun reachingTheDestinationEndsTheNavigationAndOpensTheDeceased() {
        idle(100) // the demo positions start
        val activity = openScreen(routingNavigation(DeceasedId("5").toPlaceReference(), TravelMode.Walk))
        // Five seconds of idling let the route screen compute its route. pickOutsideFloorIfAsked
        // answers the floor choice if one is shown.
        idle(5000)
        pickOutsideFloorIfAsked(activity.window.decorView)
        val navigation = inject(NavigationService)
        activity.requireViewById<View>(R.id.routeScreen_sheets_navigateButton).performClick()
        // The state is checked right after the tap with no idling, so starting the navigation
        // takes effect at once.
        assertTrue(navigation.state.isActive)
        // Taking the start record off the queue leaves nextStartedActivity and nextStoppedService
        // to report only what follows arrival.
        shadowOf(app).nextStartedService // the navigation service started

        runUntil("arrival on the demo positions") { !navigation.state.isActive }
        idle(1000)
        assertEquals(NavigationUIService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The activity opened on arrival names DeceasedDetailsFragment in its "fragment" extra.
        assertEquals(DeceasedDetailsFragment::class.java.name, shadowOf(app).nextStartedActivity.getStringExtra("fragment"))
    }

    @Test
    fun reachingAParkingPlaceAsksWhetherTheUserArrivedAtTheParking() {
        idle(100)
        val parking = Maklef.location_parkingPoint
        // The destination is a labeled location at the demo parking point carrying parkingLabel
        // rather than a deceased. Arriving there ends in the parking question, not in the details
        // screen.
        val activity = openScreen(routingNavigation(LabeledLocation(NavLocation(parking.lat, parking.lng), parkingLabel, null)))
        idle(5000)
        pickOutsideFloorIfAsked(activity.window.decorView)
        val navigation = inject(NavigationService)
        activity.requireViewById<View>(R.id.routeScreen_sheets_navigateButton).performClick()

        runUntil("arrival at the parking") { !navigation.state.isActive }
        idle(1000)
        // single() fails if the parking dialog is missing or was added more than once.
        val dialog = activity.fragment<RoutesFragment>().childFragmentManager.fragments.filterIsInstance<ParkingArrivalDialogFragment>().single()
        assertEquals("Did you arrive at the parking?", dialog.requireDialog().requireViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun afterARestartTheStoppedNavigationIsOfferedAndResumed() {
        val d = AppDriver()
        d.launch()
        d.run(3000)
        // The first launch answers its opening prompts with Accept and Skip, then finishes the top
        // activity so the next launch starts fresh.
        d.tap("Accept")
        d.tap("Skip")
        d.top().finish()
        // The navigation is started and stopped directly, which leaves a stored navigation for the
        // next launch to offer.
        startNavigatingToTheDeceased().stopNavigation()

        d.launch()
        d.run(3000)
        assertTrue(d.texts().toString(), d.texts().contains("Continue navigation?"))
        d.tap("Yes")
        d.run(3000)
        pickOutsideFloorIfAsked(d.top().window.decorView)
        d.run(3000)
        val resumed = d.fragments().filterIsInstance<RoutesFragment>().single().vm.destinationQuery.currentValue()!!
        // The resumed route must keep deceased 5 and the Drive mode that
        // startNavigatingToTheDeceased used.
        assertEquals(DeceasedId("5").toPlaceReference() to TravelMode.Drive, resumed.destination to resumed.travelMode)
    }

    @Test
    fun duringANavigationTheDeceasedOffersItsNavCommandsAndContinuingReopensTheRoute() {
        idle(100)
        val routes = openScreen(routingNavigation(DeceasedId("5").toPlaceReference(), TravelMode.Walk))
        idle(5000)
        pickOutsideFloorIfAsked(routes.window.decorView)
        routes.requireViewById<View>(R.id.routeScreen_sheets_navigateButton).performClick()
        // The service start record is taken off the queue so it does not linger in the shadow.
        shadowOf(app).nextStartedService

        val activity = openScreen(DeceasedDetailsRouting(DeceasedId("5")))
        val details = activity.fragment<DeceasedDetailsFragment>()
        // The fragment's vm getter is reached by reflection, with isAccessible lifting its
        // visibility.
        val vm = details.javaClass.getDeclaredMethod("getVm").apply { isAccessible = true }.invoke(details) as DeceasedDetailsViewModel
        // The command list is ready only once NavigateToExit appears, so the test waits for it
        // before reading the names.
        runUntil("the exit command") { vm.commandsLive.currentValue().orEmpty().any { it.name == NavCommandName.NavigateToExit } }
        val names = vm.commandsLive.currentValue().map { it.name }
        // While the navigation runs, continuing it must be the first command offered.
        assertEquals(NavCommandName.ContinueDeceasedNavigation, names.first())
        activity.requireViewById<View>(R.id.deceasedDetails_navigateButton).performClick()
        idle(500)
        val options = details.childFragmentManager.fragments.filterIsInstance<NavigationOptionsDialogFragment>().single()
        val list = options.requireDialog().requireViewById<RecyclerView>(R.id.navOptionsDialog_options)
        // The options dialog must list every command's text from viewingOf, in the same order as
        // the view model's commands.
        assertEquals(names.map { app.texts().getString(viewingOf(it).msgId) }, texts(list))

        // Continuing the deceased's navigation reopens its route screen on the running navigation.
        list.getChildAt(0).performClick()
        idle(1000)
        // startNext returns the reopened routes activity, whose query must still target deceased
        // 5.
        val continued = startNext()!!.fragment<RoutesFragment>().vm.destinationQuery.currentValue()!!
        assertEquals(DeceasedId("5").toPlaceReference(), continued.destination)
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Maklef")
    }
}
