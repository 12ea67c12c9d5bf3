/*
 * A full-screen dialog that lists the point-of-interest categories supplied by its caller.
 * Selecting a category opens the points screen for that category's id. The toolbar's navigation
 * button dismisses the dialog.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.services.routing.PoisRouting
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.screens.FullScreenDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screens.main.PoiCategoryVH
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter

class PoiCategoryListFragment : FullScreenDialogFragment() {

    /**
     * Must be assigned before the view is created, because onViewCreated reads poiCategories from
     * it. Otherwise the lateinit access throws.
     */
    lateinit var interaction: Interaction

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_poi_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter takes the category list once, when the view is created, so later changes to
        // poiCategories are not shown.
        requireView().findViewById<RecyclerView>(R.id.poiCategories_list).adapter =
            ItemAdapter(
                PoiCategoryVH.forItem { onCategoryClick(it) },
                interaction.poiCategories
            )

        requireView().findViewById<CenteredToolbar>(R.id.poiCategories_toolbar)
            .setNavigationOnClickListener { dismiss() }

    }

    private fun onCategoryClick(poiCategory: PoiCategory) {
        openRouting(PoisRouting(poiCategory.id))
    }

    interface Interaction {
        val poiCategories: List<PoiCategory>
    }

    companion object {

        /**
         * Returns an instance with interaction unset, so the caller has to assign it before
         * showing the dialog.
         */
        fun create(): PoiCategoryListFragment {
            return PoiCategoryListFragment()
        }
    }
}
