/*
 * Shows the deceased records matching a search query passed in through the screen's routing
 * parameter. The parameter is deserialized with DeceasedResultsRouting's serializer, and its query
 * seeds the view model. setupViews connects a list adapter to the view model's fetch state, so
 * each new state updates the list, the result-count title or the error view. The error button asks
 * the view model to fetch again, and the toolbar's navigation button closes the screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedResults

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedResultsRouting
import il.co.jaldaza.cemeterynavigation.ui.ParamFragment
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.DeceasedListitemVH
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedResults.DeceasedResultsVM
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.mobile.utils.views.showList

class DeceasedResultsFragment : ParamFragment<DeceasedResultsRouting>(
    DeceasedResultsRouting.serializer(),
    R.layout.fragment_deceased_results
) {

    private val texts: NavigationTexts by lazy { nnContext.texts() }
    /**
     * The view model is built on first access, so param is read only when setupViews first touches
     * vm.
     */
    private val vm by lazyViewModel { DeceasedResultsVM(param.query) }

    override fun setupViews() {
        // Tapping a row passes its ShortenedDeceased to show.
        val adapter = ItemAdapter(DeceasedListitemVH.forItem<DeceasedListitemVH, ShortenedDeceased> { show(it) })
        requireView().findViewById<RecyclerView>(R.id.deceasedResults_list).adapter = adapter

        // Observing with viewLifecycleOwner ties this subscription to the fragment's view, not to
        // the fragment itself.
        vm.deceaseds.state.observe(viewLifecycleOwner) {
            // showList runs the block only when the state carries a list. For a list of 3 items,
            // the title becomes x_results_found formatted with 3.
            requireView().findViewById<FetchView>(R.id.deceasedResults_listFetch).showList(it) { list ->
                requireView().findViewById<TextView>(R.id.deceasedResults_listTitle).text = getString(R.string.x_results_found).formatMessage(list.size)
                // Setting list replaces all of the adapter's rows with the newly fetched results.
                adapter.list = list
            }
        }

        // Retry goes through the same deceaseds state, so its outcome reaches the observer above.
        requireView().findViewById<FetchView>(R.id.deceasedResults_listFetch)
            .setOnErrorButtonClick { vm.deceaseds.retry() }

        requireView().findViewById<CenteredToolbar>(R.id.toolbar).setNavigationOnClickListener { close() }
    }
}
