/*
 * Shows the favorites list. Each row shows a deceased person with a remove-favorite action and a
 * reminder state, and rows are matched across list updates by the deceased id.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.views.DeceasedListitemVH
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedWithReminder
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.itemDiffCallback

class FavoriteListFragment : MainListFragment() {

    override fun setupViews() {
        val adapter = ItemAdapter(
            DeceasedListitemVH.forItem<DeceasedListitemVH, DeceasedWithReminder> { item ->
                show(
                    item.deceased,
                    { vm.startRemoveFavorite(item) })

                setNotificationEnabled(item.hasReminder)
            },
            diffCallback = itemDiffCallback ({ item: DeceasedWithReminder -> item.deceased.id })
        )

        // Binds vm.favorites to the adapter and the layout's fetch view. requireView throws if the
        // fragment's view has not been created yet.
        bind(owner, vm.favorites, adapter, requireView().findViewById<FetchView>(R.id.main_listFetch))
    }
}
