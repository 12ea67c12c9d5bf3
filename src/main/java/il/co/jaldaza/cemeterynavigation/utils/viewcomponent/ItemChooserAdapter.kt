/*
 * Shows a list of mixed items in a RecyclerView. The chooser gives each item a view type and each
 * type a creator, which builds the holder and later draws the item into it.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

internal class ItemChooserAdapter(
    chooser: ItemComponentCreatorChooser,
    itemDiff: DiffUtil.ItemCallback<in Any>?
) : ListAdapter<Any>(){

    private val c: ItemComponentCreatorChooser = chooser

    override fun getItemViewType(position: Int): Int =
        c.getViewTypeOfItem(getItemAt(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        c.getCreatorOfViewType(viewType).createViewHolder(parent.context, parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Works the view type out again from the item rather than reading it from the holder.
        val vcc = c.getCreatorOfViewType(c.getViewTypeOfItem(getItemAt(position)))
        vcc.showItemOnViewHolder(holder, list[position])
    }

}
