/*
 * Shows a filterable list of maps and opens a map-viewing route when a row is tapped, with each
 * row drawn through PoiCategoryVH using a fixed map icon. The view model's cemeteryGroups fetch
 * drives the list through a FetchView, and a text field is bound to its filter input. Both
 * bindings follow the view lifecycle, so they are set up in onViewCreated, after the layout has
 * been inflated.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.mapChoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.services.routing.MapLookRouting
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.showFilterListFetch
import il.co.jaldaza.cemeterynavigation.ui.screens.main.PoiCategoryVH
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.mapChoose.MapChooseViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem

class MapChooseFragment : CloseFragment() {
    private val vm by lazyViewModel { MapChooseViewModel() }
    /**
     * Created with the fragment rather than with its view, so the same adapter is attached again
     * each time the view is recreated.
     */
    private val listAdapter =
        ItemAdapter<MapInfo>(PoiCategoryVH.creator().forItem { cemeteryGroup ->
            show(text = cemeteryGroup.name, imageRes = R.drawable.ic_map_black_24dp) {
                // Each row captures its own MapInfo, so a tap routes to that entry's mapId.
                openRouting(MapLookRouting(cemeteryGroup.mapId))
            }
        })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_map_choose,
            container,
            false
        )
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CenteredToolbar>(R.id.mapChoose_toolbar)
            .setNavigationOnClickListener { close() }
        requireView().findViewById<RecyclerView>(R.id.mapChoose_list).adapter = listAdapter
        vm.cemeteryGroups.bind(viewLifecycleOwner, requireView().findViewById<FetchView>(R.id.mapChoose_listFetch)) { fetchView, fetch ->
            fetchView.showFilterListFetch(fetch, listAdapter)
        }
        vm.cemeteryGroups.filterTextEdit.bind(viewLifecycleOwner, requireView().findViewById<EditText>(R.id.mapChoose_filterText))
    }

}
