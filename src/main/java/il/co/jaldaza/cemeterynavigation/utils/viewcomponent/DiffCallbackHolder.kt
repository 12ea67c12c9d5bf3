/*
 * Adapts a DiffUtil.ItemCallback into a position-based DiffUtil.Callback. One callback instance is
 * reused: updateCallback swaps in the old and new lists, and the comparisons index into those
 * lists before delegating to the item callback.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import androidx.recyclerview.widget.DiffUtil

internal class DiffCallbackHolder<E : Any>(itemCallback: DiffUtil.ItemCallback<E>)
{
    private val callback = object : DiffUtil.Callback()
    {
        private var oldItems = listOf<E>()
        private var newItems = listOf<E>()
        fun setItems(old: List<E>, new: List<E>)
        {
            oldItems = old
            newItems = new
        }

        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
        {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return itemCallback.areItemsTheSame(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
        {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return itemCallback.areContentsTheSame(oldItem, newItem)
        }
    }

    fun updateCallback(
        old: List<E>,
        new: List<E>
    ): DiffUtil.Callback
    {
        // Returns the same shared object on every call, so a returned callback only reflects the
        // latest lists; finish one diff before calling again.
        callback.setItems(old, new)
        return callback
    }
}
