/*
 * Connects a filterable list model and its adapter to a screen whose layout holds the main fetch,
 * list and filter-text views, found by their fixed ids and handed to FilterComponent.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import android.view.View
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListSimpleModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ListAdapter

fun <T : Any> bind(owner: LifecycleOwner, retriable: FilterListSimpleModel<T>, adapter: ListAdapter<T>, view: View) {
    FilterComponent(
        fetchView = view.findViewById(R.id.main_listFetch),
        listView = view.findViewById(R.id.main_list),
        filterView = view.findViewById(R.id.main_listFilterText),
    ).bind(owner, retriable, adapter)
}
