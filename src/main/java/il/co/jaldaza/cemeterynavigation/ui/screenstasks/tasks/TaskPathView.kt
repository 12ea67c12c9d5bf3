/*
 * Shows the selected path as a horizontal list of tappable segments, followed by a trailing "all"
 * entry, and offers a dialog for choosing the next segment or all. Setting selectedPath rebuilds
 * the adapter list and scrolls to its end. A tap reports the tapped item's index through
 * onPathItemClick.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import kotlinx.android.synthetic.main.listitem_task_path.view.*

class TaskPathView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    // Each row gets the item's index and value. The text comes from itemString, and a tap passes
    // the index, so tapping "all" after a two-segment path reports 2.
    private val pathAdapter: ItemAdapter<IndexedValue<Any>> =
        ItemAdapter(
            layoutComponentCreator(R.layout.listitem_task_path).forItem<View, IndexedValue<Any>>(
                { (index, item) ->
                    this.pathListitem_text.text = itemString(item)
                    this.setOnClickListener {
                        onPathItemClick?.invoke(index)
                    }
                })
        )

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        throw UnsupportedOperationException("Adapter cannot be set externally on TaskPathView.")
    }

    var selectedPath: List<String> = emptyList()
        set(value) {
            // An equal list skips both the rebuild and the scroll.
            if (field == value) return
            field = value
            updatePathAdapter()
        }
    var onPathItemClick: ((Int) -> Unit)? = null

    init {
        this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Bypass the override, which prevents others from setting the adapter.
        super.setAdapter(pathAdapter)
        updatePathAdapter()

        // Layout previews get a two-segment sample path, so the editor has content to draw.
        if (isInEditMode) selectedPath = listOf("חלקה א", "שורה 2")
    }

    private fun updatePathAdapter() {
        // The "all" item always comes last, indexed right after the path items.
        pathAdapter.list = selectedPath.withIndex() + IndexedValue(selectedPath.size, All)
        // Scrolling to the last index keeps the trailing "all" item, and the newest segments just
        // before it, in view.
        scrollToPosition(pathAdapter.list.lastIndex)
    }

    internal fun itemString(item: Any) =
        item.fold(onStr = { it }, onAll = { context.getString(R.string.tasks_tasks_filter_path_all) })

    fun showSelectPathDialog(
        items: List<String>,
        onSelect: (String) -> Unit,
        onSelectAll: () -> Unit
    ) {
        // Here "all" comes first, so dialog choice 0 means all and choice i maps to items[i - 1].
        val allItems = listOf<Any>(All) + items
        AlertDialog.Builder(context)
            .setItems(allItems.map { itemString(it) }.toTypedArray()) { _, which ->
                allItems[which].fold(onStr = onSelect, onAll = onSelectAll)
            }
            .show()
    }

    // Routes an item to the string or the "all" callback. Any other type throws Error, so both
    // lists may hold only Strings and All.
    private inline fun <T> Any.fold(
        onStr: (str: String) -> T,
        onAll: () -> T
    ): T =
        when (this) {
            is String -> onStr(this)
            All -> onAll()
            else -> throw Error("Unexpected item value $this")
        }

    /**
     * A dummy object to represent the "display all" item in the path list.
     */
    private object All {
        override fun toString(): String = "All"
    }
}
