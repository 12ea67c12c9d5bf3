/*
 * Base RecyclerView adapter that holds a list. On each new assignment it notifies the adapter
 * either all at once or through a DiffUtil diff when an item callback was given.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapter<T : Any>(
    list: List<T>? = null,
    itemDiff: DiffUtil.ItemCallback<T>? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val diffCallbackHolder: DiffCallbackHolder<T>? =
        itemDiff?.let { DiffCallbackHolder(it) }
    var list: List<T> = list ?: emptyList()
        set(new) {
            val old = field
            // Assigning the same instance is ignored, so changing it in place and assigning it
            // back notifies nothing.
            if (old === new) return
            field = new
            if (diffCallbackHolder == null) {
                notifyDataSetChanged()
            } else {
                DiffUtil.calculateDiff(diffCallbackHolder.updateCallback(old, new))
                    .dispatchUpdatesTo(this)
            }
        }

    override fun getItemCount(): Int = list.size

    protected fun getItemAt(pos: Int): T = list[pos]
}
