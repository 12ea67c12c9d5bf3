/*
 * Shows the points of interest for one category, filtered by a cemetery group picked in a spinner.
 * The category id arrives through create, is passed to PoisViewModel.init in bind, and then drives
 * the toolbar title. The view model's cemetery groups fill the spinner. Each spinner choice goes
 * back through selectCemeteryGroup, and the view model's pois fetch state then decides what the
 * list area shows. Tapping a row opens routing to that point.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.pois

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.ToStringArrayAdapter
import il.co.jaldaza.cemeterynavigation.ui.vm.pois.PoisUI
import il.co.jaldaza.cemeterynavigation.ui.vm.pois.PoisViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

class PoisFragment : CloseFragment() {

    /**
     * Set only through create, before the fragment is shown, so bind can read it.
     */
    private var categoryRef : PoiCategoryId by argumentProperty()

    companion object {
        fun create(poiCategoryId: PoiCategoryId) = PoisFragment().also { it.categoryRef = poiCategoryId }
    }

    private val vm by lazyViewModel { PoisViewModel() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_pois, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bind()
    }

    fun bind() {
        // The view model gets the category before any of its live data below is observed.
        vm.init(categoryRef)
        view!!.findViewById<CenteredToolbar>(R.id.pois_toolbar).setNavigationOnClickListener { this.close() }
        vm.poiCategory.observe(viewLifecycleOwner) { category ->
            view!!.findViewById<CenteredToolbar>(R.id.pois_toolbar).setTitle(category?.name)
        }

        vm.initialization.bind(viewLifecycleOwner, view!!.findViewById<FetchView>(R.id.pois_fetchRoot))

        // This local is shared by the spinner observers and the listener below. A cemeteryGroups
        // emission must assign it before a selection is observed or an item is picked, or reading
        // it throws.
        lateinit var cemeteriesAdapter : CemeteriesAdapter

        vm.cemeteryGroups.observe(viewLifecycleOwner) {
            cemeteriesAdapter = CemeteriesAdapter(nnContext, it)
            view!!.findViewById<Spinner>(R.id.pois_cemeterySpinner).adapter = cemeteriesAdapter
        }

        // The view model's selection is mapped back to a spinner position by mapId. A null
        // selection matches the leading null entry at index 0. For example, with groups [A, B] the
        // adapter holds [null, A, B], so selecting B gives index 2.
        vm.selectedCemeteryGroup.observe(viewLifecycleOwner) {
            view!!.findViewById<Spinner>(R.id.pois_cemeterySpinner).setSelection(
                cemeteriesAdapter.asList().indexOfFirst { info -> info?.mapId == it?.mapId }
            )
        }

        val fetch = view!!.findViewById<FetchView>(R.id.pois_list_fetch)
        fetch.setOnErrorButtonClick { vm.pois.retry() }
        // A non-success state is shown as-is. A null success result means no group is chosen yet,
        // so a hint is shown. An empty result shows a message. Otherwise a new adapter is built on
        // every emission.
        vm.pois.state.observe(viewLifecycleOwner) {
            if (it !is Success) {
                fetch.showItem(it)
            } else {
                val result = it.result
                if (result == null) {
                    fetch.showHint(getString(R.string.title_choose_cemetery_group))
                } else {
                    if (result.isEmpty()) {
                        fetch.showMessage(getString(R.string.no_items_to_show), getString(R.string.message_no_pois_details))
                    } else {
                        view!!.findViewById<RecyclerView>(R.id.pois_list_list).adapter =
                            ItemAdapter(DistantPoiVH.forItem(::open), result)
                        fetch.showContent()
                    }
                }
            }
        }

        // Position 0 is the null placeholder, so picking it clears the group in the view model.
        view!!.findViewById<Spinner>(R.id.pois_cemeterySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                vm.selectCemeteryGroup(null)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                vm.selectCemeteryGroup(cemeteriesAdapter.getItem(position))
            }
        }
    }

    /**
     * Passed as ::open to each row, so a tap routes to that row's poi.
     */
    fun open(distantPoi: PoisUI.DistantPoi) = openRouting(routingNavigation(distantPoi.poi))

    /**
     * A null entry is placed before the real groups, so spinner positions are shifted by one from
     * the given list.
     */
    private class CemeteriesAdapter(context: Context, list : List<MapInfo>)
        : ToStringArrayAdapter<MapInfo?>(context, listOf<MapInfo?>(null) + list) {

        // Only freshly created views get the hint and alignment
        private fun alsoSetup(view: View, convertView: View?) = view.also {
            if (convertView == null) {
                (it as TextView).apply {
                    hint = context.getString(R.string.title_choose_cemetery_group)
                    textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                }
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
            alsoSetup(super.getView(position, convertView, parent), convertView)

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?) =
            alsoSetup(super.getDropDownView(position, convertView, parent), convertView)

        // The null placeholder renders as an empty string, so the TextView's hint shows in its
        // place.
        override fun getItemString(position: Int): String = getItem(position)?.name ?: ""
    }
}
