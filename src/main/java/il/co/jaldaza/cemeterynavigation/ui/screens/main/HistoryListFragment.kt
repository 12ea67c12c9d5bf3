/*
 * Shows the history tab: each row displays a deceased and gets a callback that asks the view model
 * to start removing that entry from history. No diff callback is passed here.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.ui.views.DeceasedListitemVH
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem

class HistoryListFragment : MainListFragment() {

    override fun setupViews() {
        val adapter = ItemAdapter(
            DeceasedListitemVH.forItem(DeceasedListitemVH::class.java) { funeral: ShortenedDeceased ->
                show(funeral) { vm.startRemoveHistory(funeral) }
            }
        )

        // view!! throws if the fragment has no view when setupViews runs.
        val fetchView = view!!.findViewById<FetchView>(R.id.main_listFetch)
        bind(owner, vm.history, adapter, fetchView)
    }
}
