/*
 * Exercises the routes screen against the demo data source under Robolectric. Most tests route to
 * deceased 5, idle while the route query runs, answer the floor question and then inspect
 * RoutesFragment's view model, views and child fragment manager. openRoutes bundles those steps
 * and returns the activity paired with the fragment. The no-route test swaps the data repository's
 * remote source before opening. The external-app test never opens a screen and checks started
 * activities and toasts on the application's shadow instead.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.FinalNavQuery
import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.MaklefRemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.routing.ExternalNavigationAppRouting
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.fragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.alternativeRoutes.AlternativeRoutesFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.NoRouteDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.idle
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import il.co.jaldaza.cemeterynavigation.ui.openScreen
import il.co.jaldaza.cemeterynavigation.ui.startNext
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI
import il.co.jaldaza.navigation.data.TravelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Where the route query asks which floor the user is on (the demo building covers the map), answers outside. */
internal fun pickOutsideFloorIfAsked(root: View) {
    // Does nothing when the list is absent or hidden, so callers use it whether or not the query
    // asked. The position of OutsideFloor is looked up rather than assumed, and first throws if it
    // is not offered. That same index is passed to getChildAt, so the row at that position is
    // expected to be laid out.
    root.findViewById<ListView>(R.id.loadingFloors_list)?.takeIf { it.isShown }?.let { floors ->
        val outside = (0 until floors.adapter.count).first { floors.adapter.getItem(it) == OutsideFloor }
        floors.performItemClick(floors.getChildAt(outside), outside, 0)
        // Idles again so the query continued by the floor choice can finish before callers read
        // its result.
        idle(3000)
    }
}

/**
 * Walking to a demo deceased, the routes screen asks the data source for the route (through
 * the floor choice of the demo building) and shows it with its distance and time; the external
 * navigation app gets the place as a geo link, or the user is told there is none. Driving offers the
 * driving and walking routes as alternatives, and the one chosen is the route shown; with no route
 * the no-route screen and its dialog are shown.
 */
@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRouteIsAskedAndShownWithDistanceAndTime() {
        openRoutingWith(app, routingNavigation(DeceasedId("5").toPlaceReference(), TravelMode.Walk))
        val activity = startNext()!!
        // The long idle lets the route query finish. The printed texts record in the test output
        // what the screen held before the floor choice.
        idle(5000)
        println("== routes: " + texts(activity.window.decorView))

        pickOutsideFloorIfAsked(activity.window.decorView)
        val duration = activity.requireViewById<TextView>(R.id.routeScreen_sheets_firstHeaderText).text.toString()
        val distance = activity.requireViewById<TextView>(R.id.routeScreen_sheets_secondHeaderText).text.toString()
        // Only a digit is required, so the check holds whatever units or wording the header texts
        // use.
        assertTrue(duration, duration.any(Char::isDigit))
        assertTrue(distance, distance.any(Char::isDigit))
    }

    /**
     * Opens through openScreen rather than openRoutingWith and startNext. Returning the fragment
     * with the activity lets tests reach vm and childFragmentManager.
     */
    private fun openRoutes(travelMode: TravelMode): Pair<FragmentActivity, RoutesFragment> {
        val activity = openScreen(routingNavigation(DeceasedId("5").toPlaceReference(), travelMode))
        idle(5000)
        pickOutsideFloorIfAsked(activity.window.decorView)
        return activity to activity.fragment()
    }

    @Test
    fun anotherRouteChosenFromTheAlternativesIsTheOneShown() {
        val (activity, routes) = openRoutes(TravelMode.Drive)
        // Kept before choosing, so the check below can tell the alternative apart from the route
        // first shown.
        val shownFirst = routes.vm.mapUI.route.currentValue()!!.route
        activity.requireViewById<View>(R.id.routeScreen_sheets_routesButton).performClick()
        idle(3000)
        // The alternatives open as a child fragment of RoutesFragment, and single fails if there
        // are none or several. Their own route query may ask for a floor again, so the floor
        // answer is repeated on the dialog's view.
        val dialog = routes.childFragmentManager.fragments.filterIsInstance<AlternativeRoutesFragment>().single()
        pickOutsideFloorIfAsked(dialog.requireView())
        val offered = dialog.routesAdapter.list
        assertEquals(2, offered.size) // driving asks for the driving route and the walking one
        // Finds the offered route that differs from the one shown. If both equal shownFirst the
        // index is -1, getChildAt returns null and the click fails.
        val other = offered.indexOfFirst { it.route != shownFirst }
        dialog.requireView().requireViewById<RecyclerView>(R.id.alternativeRoutes_list).getChildAt(other).performClick()
        idle(2000)

        // Choosing must make the picked route the view model's current route and also remove the
        // alternatives fragment.
        assertEquals(offered[other].route, routes.vm.mapUI.route.currentValue()!!.route)
        assertTrue(routes.childFragmentManager.fragments.none { it is AlternativeRoutesFragment })
    }

    @Test
    fun whenTheDataSourceHasNoRouteTheNoRouteScreenAndItsDialogAreShown() {
        // The demo data always has a route; the app's data repository is given a source answering none.
        val dataRepo = inject(DataRepo)
        val demo = MaklefRemoteDataSource()
        // The private field is replaced by reflection under the name remoteDataSource, so renaming
        // that field breaks this test. The delegate forwards every other call to the demo source,
        // and only askNavigation has its routes emptied.
        dataRepo.javaClass.getDeclaredField("remoteDataSource").apply { isAccessible = true }.set(dataRepo, object : RemoteDataSource by demo {
            override suspend fun askNavigation(query: FinalNavQuery) = demo.askNavigation(query).copy(routes = emptyList())
        })
        // Opened only after the swap, so the screen's route query reaches the empty source.
        val (activity, routes) = openRoutes(TravelMode.Walk)

        assertTrue(activity.requireViewById<View>(R.id.noRouteScreen_destination).isShown)
        val dialog = routes.childFragmentManager.fragments.filterIsInstance<NoRouteDialogFragment>().single()
        // The button is in the dialog's window, so it is looked up through dialog and not through
        // the fragment's view.
        dialog.dialog!!.requireViewById<View>(R.id.noRoutesDialog_button).performClick()
        idle(500)
        assertTrue(routes.childFragmentManager.fragments.none { it is NoRouteDialogFragment })
    }

    @Test
    fun theExternalNavigationExplanationRecreatedWithoutItsCallbackClosesOnItsButton() {
        val (activity, routes) = openRoutes(TravelMode.Walk)
        // Called directly with the current sub UI. The cast requires the loaded route state to be
        // a RoutesRouteUI.
        routes.showExternalNavigationExplanation(routes.vm.subUI.currentValue() as RoutesRouteUI)
        idle(500)
        // Recreation rebuilds the fragments, so the dialog shown afterwards has no callback from
        // the old fragment instance. Its positive button must still dismiss it.
        activity.recreate()
        idle(2000)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theExternalNavigationAppGetsAGeoLinkOrTheUserIsToldThereIsNone() {
        openRoutingWith(app, ExternalNavigationAppRouting(address = "Haifa"))
        // With nothing resolving a geo view intent, no activity starts and a toast with this exact
        // text is shown instead.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("No navigation app found", ShadowToast.getTextOfLatestToast())

        // Registers a resolver for the same geo view URI, with the address as its query, so the
        // second open finds an app. The match depends on the URI text being identical.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Haifa"))
        shadowOf(app.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "maps.app"; name = "maps.app.Main" }
        })
        openRoutingWith(app, ExternalNavigationAppRouting(address = "Haifa"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(geo.data, started.data)
        // The flag is required because the activity is started through the application context and
        // not from an activity.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    companion object {
        @JvmField @ClassRule val demo = DemoData("Maklef")
    }
}
