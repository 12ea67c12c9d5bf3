/*
 * Shows a full-screen dialog that lists alternative routes for a destination query and lets the
 * user pick a travel mode and a route. A view model built from the query publishes route state
 * through routesLive. The observer shows a floor picker when loading asks for a floor, and a
 * progress text while the query is computing. Any other state goes to the list. Choosing a route
 * reports it to the Listener given through setInteraction and then closes the dialog, so
 * setInteraction must be called before a route can be tapped.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.alternativeRoutes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgress
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.screens.FullScreenDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.LoadingFloorsComponent
import il.co.jaldaza.cemeterynavigation.ui.vm.alternativeRoutes.AlternativeRoutesUI
import il.co.jaldaza.cemeterynavigation.ui.vm.alternativeRoutes.AlternativeRoutesViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.views.showList
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter

class AlternativeRoutesFragment : FullScreenDialogFragment() {

    companion object {
        /**
         * The query is assigned right after construction because vm reads it when the view model
         * is first created.
         */
        fun create(query: DestinationQuery) = AlternativeRoutesFragment().also {
            it.query = query
        }
    }

    /**
     * Since this is lateinit, selectRoute throws if setInteraction was never called.
     */
    private lateinit var listener: Listener
    fun setInteraction(listener: Listener) {
        this.listener = listener
    }

    var query: DestinationQuery by argumentProperty()
        private set

    internal val vm : AlternativeRoutesUI by lazyViewModel() { AlternativeRoutesViewModel(query) }
    /**
     * Each row is bound to one DetailedRoute, and the block passed to show forwards that same
     * route to selectRoute.
     */
    internal val routesAdapter = ItemAdapter(
        ListitemAlternativeRouteComponent.forItem { route: DetailedRoute ->
            show(route) { selectRoute(route) }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_alternative_routes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        val texts = nnContext.texts()
        val loadingFloorsComponent = LoadingFloorsComponent(requireView().findViewById(R.id.alternativeRoutes_floorsComponent))
        val fetchWrapperView = requireView().findViewById<FetchView>(R.id.alternative_routes_root_fetch)
        requireView().findViewById<RecyclerView>(R.id.alternativeRoutes_list).adapter = routesAdapter
        fetchWrapperView.setOnErrorButtonClick { vm.retryGetRoutes() }

        // A floor-selection request is checked before compute progress, and each returns early.
        // Any other state, including results that are not Loading, falls through to showList,
        // which receives the whole fetch state.
        vm.routesLive.observe(viewLifecycleOwner) block@{
            val info = (it as? Loading)?.info
            if (info is AlternativeRoutesUI.FloorsSelectionRequest) {
                fetchWrapperView.displayChild(requireView().findViewById<View>(R.id.alternativeRoutes_floorsComponent))
                // The bound selectFloor hands the user's choice back to the request object that
                // asked for it.
                loadingFloorsComponent.show(info.floors, info::selectFloor)
                return@block
            }
            if (info is ComputeQueryProgress) {
                fetchWrapperView.showLoading(texts.routesLoadingInfo(info.info))
                return@block
            }
            fetchWrapperView.showList(it) { routesAdapter.list = it }
        }

        requireView().findViewById<CenteredToolbar>(R.id.alternative_routes_toolbar).setNavigationOnClickListener { dismiss() }
        // The holders are not kept in fields. They stay alive through the click listener and the
        // observer they register, both of which capture them.
        requireView().findViewById<LinearLayout>(R.id.alternativeRoutes_drive).run { TravelModeLayoutHolder(this, TravelMode.Drive) }
        requireView().findViewById<LinearLayout>(R.id.alternativeRoutes_walk).run { TravelModeLayoutHolder(this, TravelMode.Walk) }
    }

    private inner class TravelModeLayoutHolder(layoutView: ViewGroup, travelMode: TravelMode) {

        /**
         * The children are captured once, so views added to the layout later are not toggled.
         * Every child must implement Checkable, or setChecked fails on the cast.
         */
        private val children = layoutView.children.toList().toTypedArray()

        init {
            layoutView.setOnClickListener { vm.selectTravelMode(travelMode) }
            // With the mode set to Walk, the walk layout's children become checked and the drive
            // layout's become unchecked.
            vm.travelModeLive.observe(viewLifecycleOwner) { setChecked(it == travelMode) }
        }

        fun setChecked(isChecked: Boolean) {
            children.forEach { (it as Checkable).isChecked = isChecked }
        }
    }

    /**
     * The listener is notified before the dialog is dismissed.
     */
    internal fun selectRoute(route: DetailedRoute) {
        listener.onRouteSelected(route)
        dismiss()
    }

    interface Listener {
        fun onRouteSelected(detailedRoute: DetailedRoute)
    }
}
