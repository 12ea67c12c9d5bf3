/*
 * Shows one map, chosen by a MapId set through create(), inside a child NavMapFragment under a
 * toolbar whose navigation button closes the screen. The id goes to the view model in onCreate and
 * to the map fragment in onViewCreated. The toolbar title then follows the view model's map info
 * state, and it becomes null whenever that state holds no result.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.mapLook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapFragment
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.vm.mapLook.MapLookVM
import il.co.jaldaza.navigation.data.MapId

class MapLookFragment : CloseFragment() {

    private val vm: MapLookVM by lazyViewModel { MapLookVM() }

    private var mapId: MapId by argumentProperty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mapId is read here, so it must already be set, as create() does, before the fragment
        // reaches onCreate.
        vm.init(mapId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_map_look, container, false)

    /**
     * The fragment is looked up again on each access. The cast assumes the layout puts a
     * NavMapFragment under this id.
     */
    private val mapFragment: NavMapFragment
        get() = childFragmentManager.findFragmentById(R.id.mapLook_mapView) as NavMapFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mapFragment.setMap(mapId)
        requireView().findViewById<CenteredToolbar>(R.id.mapLook_toolbar)
            .setNavigationOnClickListener { close() }
        // Tying the observer to viewLifecycleOwner means title updates stop once the view is
        // destroyed, so requireView() is only called while a view exists.
        vm.mapInfo.state.observe(viewLifecycleOwner) {
            val title = it.result?.title
            requireView().findViewById<CenteredToolbar>(R.id.mapLook_toolbar)
                .title = title
        }
    }
    companion object {
        fun create(mapId : MapId) =
            MapLookFragment().apply { this.mapId = mapId }
    }
}
