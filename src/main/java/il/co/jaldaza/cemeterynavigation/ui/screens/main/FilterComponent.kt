/*
 * Binds a filterable, fetchable list model to a fetch-state view, a RecyclerView and a clearable
 * text field. bind installs the adapter, then observes the model's list fetch to show either the
 * empty message or the filtered items. The filter text is bound both ways: model text is pushed
 * into the field, and user edits are sent back to the model. The error button asks the model to
 * retry.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.ui.AfterTextChangedWatcher
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.setDifferentText
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListSimpleModel
import il.co.jaldaza.cemeterynavigation.ui.views.ClearableEditText
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ListAdapter
import il.co.jaldaza.mobile.utils.views.showItem

class FilterComponent(
    private val fetchView: FetchView,
    private val listView: RecyclerView,
    private val filterView: ClearableEditText,
) {

    /**
     * showFilteredList defaults to replacing the adapter's list; callers may pass another handler
     * for the filtered items.
     */
    fun <T : Any> bind(
        owner: LifecycleOwner,
        model: FilterListSimpleModel<T>,
        adapter: ListAdapter<in T>,
        showFilteredList: (List<T>) -> Unit = { adapter.list = it },
    ) {
        listView.adapter = adapter

        model.list.observe(owner) { listFetch ->
            // An empty source list shows the empty message rather than an empty filtered list
            if (listFetch.result?.originalListIsEmpty == true)
                fetchView.showEmptyMessage()
            else
                fetchView.showItem(listFetch) { list ->
                    showFilteredList(list.filtered)
                }
        }

        model.filterTextEdit.liveText.observe(owner) {
            filterView.setDifferentText(it)
        }
        // Each edit in the field is handed as a string to filterTextEdit.edit, feeding the
        // observer above.
        filterView.addTextChangedListener(AfterTextChangedWatcher.setString(model.filterTextEdit::edit))

        // Retry goes through the model; the view itself does not reload anything.
        fetchView.setOnErrorButtonClick {
            model.retry()
        }
    }
}
