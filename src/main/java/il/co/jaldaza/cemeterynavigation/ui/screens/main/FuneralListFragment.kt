/*
 * Shows the funerals tab: builds an adapter whose rows are filled by calling showFuneral with each
 * item, then passes it along with the fetch view and the view model's funerals list to bind.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.FuneralVH
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.itemDiffCallback

class FuneralListFragment : MainListFragment() {
    override fun setupViews() {
        val adapter = ItemAdapter(
            FuneralVH.forItem(FuneralVH::class.java) { funeral: ShortenedDeceased -> showFuneral(funeral) },
            diffCallback = itemDiffCallback(
                { funeral: ShortenedDeceased -> funeral.id }
            )
        )

        // view!! throws if setupViews runs while the fragment has no view.
        val fetchView = view!!.findViewById<FetchView>(R.id.main_listFetch)
        bind(owner, vm.funerals, adapter, fetchView)
    }
}
