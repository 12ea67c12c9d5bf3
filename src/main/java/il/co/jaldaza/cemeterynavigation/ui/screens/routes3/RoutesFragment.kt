/*
 * Hosts the routes screen: a toolbar, a shared map child fragment, and a container whose content
 * is replaced for each sub screen the view model emits. setupViews connects the view model's
 * streams to the toolbar, the map setter and the window, and turns one-shot events into dialogs
 * and toasts. showSubUI ends the previous sub screen's lifetime and removes its views before
 * building the next one. It gives the new sub screen a SubScreenContext for the map, toolbar and
 * view model. Back presses go first to the current sub screen when it handles them.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.activities.BackStackHolder
import il.co.jaldaza.cemeterynavigation.ui.fragments.alternativeRoutes.AlternativeRoutesFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapSetter
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.RouteWithPlace
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.BackSupport
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.FetchComponent
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.NavigationSubComponent
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.NoRouteDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.NoRouteSubComponent
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.RouteSubComponent
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.SubScreenContext
import il.co.jaldaza.cemeterynavigation.ui.fragments.routes3.showNoPreciseLocationFoundToast
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.setKeepScreenOnFlag
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.toClickListener
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesFailureUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesLoadingFloorsUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesLoadingUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesMapUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesNavigationUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesNoRouteUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesVM2
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.endCurrentLifetime
import il.co.jaldaza.kmp.reactive.lifetimeCycle
import il.co.jaldaza.navigation.data.DestinationQuery
import kotlinx.coroutines.launch

/**
 * The routes screen of RoutesActivity: one map shared by the sub screens (route, no route,
 * navigation, loading and failure) that the view model switches between.
 */
class RoutesFragment : BaseFragment(R.layout.fragment_routes), BackStackHolder {

    /**
     * Set by RoutesActivity each time the fragment attaches, so it is known before onCreate.
     */
    lateinit var input: RoutesUI.MainInput

    internal val vm: RoutesVM2 by lazyViewModel { RoutesVM2() }

    /**
     * Looked up in the child fragment manager on every access rather than cached, so it follows
     * the fragment the layout created. The cast fails if a different fragment holds that id.
     */
    private val mapFragment: NavMapFragment
        get() = childFragmentManager.findFragmentById(R.id.routesScreen_map) as NavMapFragment

    private val mapSetter: NavMapSetter
        get() = mapFragment.mapSetter

    /**
     * Each sub screen observes under its own lifetime, which ends when the next one is shown.
     */
    private val subScreenLifetimes = lifetimeCycle()

    /**
     * The back handler of the current sub screen. It is set only for the route and navigation sub
     * screens, and cleared whenever the sub screen changes or the view is destroyed.
     */
    private var subScreenBack: BackSupport? = null

    override fun onCreateExtension(savedInstanceState: Bundle?) {
        // An input equal to the one already loaded is skipped by the view model, so a recreated
        // fragment keeps its current sub screen.
        vm.load(input)
    }

    /**
     * Loads another input into an already created fragment, and updates the field too so that
     * input and the view model's loaded input stay the same.
     */
    fun reloadInput(input: RoutesUI.MainInput) {
        this.input = input
        vm.load(input)
    }

    /**
     * Every observer here is tied to the view's lifecycle owner, so all of them stop when the view
     * is destroyed.
     */
    override fun setupViews() {
        val owner = viewLifecycleOwner
        val toolbar = requireView().findViewById<CenteredToolbar>(R.id.routesScreen_toolbar)
        toolbar.setNavigationOnClickListener { close() }

        // A null destination clears both the title and the toolbar's click listener.
        vm.destination.observe(owner) { destination ->
            toolbar.title = destination?.let { requireContext().texts().destinationViewName(it.destination) }
            toolbar.setOnClickListener(destination?.openAction?.toClickListener())
        }

        vm.subUI.observe(owner) { showSubUI(it) }
        owner.lifecycleScope.launch { observeSubUI() }

        val mapUI = vm.mapUI
        // A null map id leaves the current map in place.
        mapUI.mapId.observe(owner) { mapId -> mapId?.let { mapFragment.setMap(it) } }
        // Route and destination are combined, so the map gets one consistent update when either
        // changes. Without a route, only the destination is shown.
        combine(mapUI.route, mapUI.destination) { route, destination -> route to destination }.observe(owner) { (route, destination) ->
            if (route != null) mapSetter.setRoute(RouteWithPlace(route.route, destination))
            else mapSetter.setNoRoute(destination)
        }
        // A null user location is skipped, so the map keeps the last state applied to it; Hidden
        // is what clears the marker.
        mapUI.userLocation.observe(owner) { userLocation ->
            userLocation?.let(ApplyUserLocation(mapSetter.locationAndFollowing))
        }
        // Null bearings are passed on too, which switches the map back to automatic heading.
        mapUI.userPseudoBearing.observe(owner, action = ApplyBearing(mapSetter.locationAndFollowing))
        mapUI.viewingMode.observe(owner) { mode ->
            when (mode) {
                // NavigationBuilding is matched by type and the other modes by equality. Both
                // navigation modes use the navigation view mode.
                RoutesMapUI.ViewingMode.Navigation, is RoutesMapUI.ViewingMode.NavigationBuilding -> mapSetter.setViewModeNavigation()
                RoutesMapUI.ViewingMode.Route, RoutesMapUI.ViewingMode.NoRoute -> mapSetter.setViewModeDefault()
                // While there is no mode yet, the map's view mode is left untouched.
                null -> Unit
            }
        }

        vm.keepScreenOn.observe(owner) { requireActivity().window.setKeepScreenOnFlag(it) }
        vm.controlMusicStreamVolume.observe(owner) {
            // While true, the hardware volume keys control the music stream even when nothing is
            // playing. False restores the platform's default choice of stream.
            requireActivity().volumeControlStream = if (it) AudioManager.STREAM_MUSIC else AudioManager.USE_DEFAULT_STREAM_TYPE
        }
        vm.onNoRouteFound.subscribe(owner) { NoRouteDialogFragment().show(childFragmentManager, null) }
        vm.onNoPreciseLocation.subscribe(owner) { requireContext().showNoPreciseLocationFoundToast() }
        vm.onShowAlternativeRoutesDialog.subscribe(owner) { showAlternativeRoutes(it) }
        vm.onSuggestNavigationToExitAfterParkingArrival.subscribe(owner) {
            // Choosing yes asks the view model to navigate to the exit.
            ParkingArrivalDialogFragment()
                .also { it.onYesClick = vm::navigateToExitAfterParkingArrival }
                .show(childFragmentManager, null)
        }
    }

    override fun onStart() {
        super.onStart()
        // Tells the view model whether the screen is started; onStop reports false before calling
        // super.
        vm.setScreenVisible(true)
    }

    override fun onStop() {
        vm.setScreenVisible(false)
        super.onStop()
    }

    override fun onDestroyView() {
        // Ends the current sub screen's lifetime so its observers stop together with the view.
        subScreenLifetimes.endCurrentLifetime()
        subScreenBack = null
        super.onDestroyView()
    }

    /**
     * Each entry is asked in turn through its onBack, and a missing handler counts as false. So
     * the press is consumed only when the current sub screen handles it.
     */
    override fun onBackPressed(): Boolean =
        arrayOf(subScreenBack).iterateUntilTrue { it?.onBack() == true }

    private fun showSubUI(subUI: RoutesUI.SubUI) {
        // The old sub screen's lifetime ends before the new one is taken, so the old component's
        // observers stop before its views are removed.
        subScreenLifetimes.endCurrentLifetime()
        // The lifetime taken here is the one that the next showSubUI or onDestroyView ends.
        val ss = subScreenContext(subScreenLifetimes.currentLifetime())
        val container = requireView().findViewById<FrameLayout>(R.id.routesScreen_subScreen)
        container.removeAllViews()
        // Inflates a component's view into the container and returns the holder bound to that
        // view.
        fun <C> add(creator: ViewComponentCreator<C>): C {
            val view = creator.createView(requireContext(), container)
            container.addView(view)
            return creator.hold(view)
        }
        // The toolbar is shown again by default, because the previous sub screen may have hidden
        // it through hideToolbar.
        requireView().findViewById<CenteredToolbar>(R.id.routesScreen_toolbar).isVisibleOrGone = true
        // Reset here, so only the route and navigation components below register for back presses.
        subScreenBack = null
        when (subUI) {
            is RoutesRouteUI -> add(RouteSubComponent).also { subScreenBack = it }.bind(ss, subUI)
            is RoutesNoRouteUI -> add(NoRouteSubComponent).bind(ss, subUI)
            is RoutesNavigationUI -> add(NavigationSubComponent).also { subScreenBack = it }.bind(ss, subUI)
            is RoutesLoadingUI -> add(FetchComponent).bind(ss, subUI)
            is RoutesLoadingFloorsUI -> add(FetchComponent).bind(ss, subUI)
            is RoutesFailureUI -> add(FetchComponent).bind(ss, subUI)
        }
    }

    /**
     * Gives a sub screen access to the fragment through getters, so context, lifecycle owner and
     * map setter are read at call time. disposeScope stays fixed to the lifetime passed in.
     */
    private fun subScreenContext(lifetime: Lifetime): SubScreenContext = object : SubScreenContext {
        override val context: Context get() = requireContext()
        override val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
        override val disposeScope: Lifetime = lifetime
        override val mapSetter: NavMapSetter get() = this@RoutesFragment.mapSetter
        override val mainVM: RoutesUI get() = vm

        override fun setToolbar(title: String) {
            val toolbar = requireView().findViewById<CenteredToolbar>(R.id.routesScreen_toolbar)
            toolbar.isVisibleOrGone = true
            toolbar.title = title
        }

        override fun hideToolbar() {
            requireView().findViewById<CenteredToolbar>(R.id.routesScreen_toolbar).isVisibleOrGone = false
        }

        override fun openAlternativeRoutes() {
            vm.showAlternativeRoutesDialog()
        }

        // Acts only while the route sub screen is the current UI; otherwise nothing happens.
        override fun openExternalNavigationExplanation() {
            (vm.subUI.currentValue() as? RoutesRouteUI)?.let { showExternalNavigationExplanation(it) }
        }

        override fun moveMapInto(container: FrameLayout) {
            mapFragment.requireView().moveTo(container)
        }
    }

    /**
     * The route the user picks goes back to the view model through selectRoute.
     */
    private fun showAlternativeRoutes(query: DestinationQuery) {
        AlternativeRoutesFragment.create(query)
            .also {
                it.setInteraction(object : AlternativeRoutesFragment.Listener {
                    override fun onRouteSelected(detailedRoute: DetailedRoute) {
                        vm.selectRoute(detailedRoute)
                    }
                })
            }
            .show(childFragmentManager, null)
    }

    /**
     * Tapping the dialog's navigation action opens external navigation for the given route.
     */
    internal fun showExternalNavigationExplanation(routeUI: RoutesRouteUI) {
        val f = ExternalNavigationExplanationDialogFragment()
        f.onNavigationClick = routeUI::openExternalNavigation
        f.show(childFragmentManager, null)
    }
}
