/*
 * Builds a DiffUtil callback in which items match by the key that itemId extracts. Contents match
 * by equals, or by reference by default.
 */
@file:JvmName("ItemDiffCallbackKt")

package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import androidx.recyclerview.widget.DiffUtil

fun <T> itemDiffCallback(
    itemId: (T) -> Any,
    compareContent: Boolean = false,
    unused: Nothing? = null
): DiffUtil.ItemCallback<T> {
    class ItemDiffCallback(val itemId: (T) -> Any, val compareContent: Boolean) :
        DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T & Any, newItem: T & Any): Boolean =
            itemId(oldItem) == itemId(newItem)

        /**
         * With compareContent false, an equal but new instance counts as changed, so DiffUtil
         * rebinds it.
         */
        override fun areContentsTheSame(oldItem: T & Any, newItem: T & Any): Boolean =
            if (compareContent) oldItem == newItem else oldItem === newItem
    }
    return ItemDiffCallback(itemId, compareContent)
}
