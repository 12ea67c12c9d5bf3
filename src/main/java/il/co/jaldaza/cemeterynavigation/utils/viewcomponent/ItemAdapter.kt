package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter to show items using an [vhCreator].
 * Recycle items using [diffCallback].
 *
 * @param T Type of the items to deal with
 * @constructor Creates an item adapter using a [vh creator][ItemComponentCreator] for the [T] items.
 * The adapter will use the [list] for showing items and uses [diffCallback] to calculate changes in the list.
 *
 * @param vhCreator the creator for the [T] items
 * @param list to use for the items to show
 * @param diffCallback the [DiffUtil.ItemCallback] used to recycle items instead of creating new views for them.
 */
class ItemAdapter<T : Any>(
    vhCreator: ItemComponentCreator<in T>,
    list: List<T>? = null,
    diffCallback: DiffUtil.ItemCallback<T>? = null
) : ListAdapter<T>(list, diffCallback)
{
    /**
     * Accepting ItemComponentCreator<in T> lets a creator for a supertype, such as Any, show T
     * items; the cast only narrows what it accepts.
     */
    @Suppress("UNCHECKED_CAST")
    private val vhCreator = vhCreator as ItemComponentCreator<T>

    /**
     * viewType is ignored: every item uses the one vhCreator, so all holders are the same kind.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = vhCreator.createViewHolder(parent.context, parent)

    /**
     * The holder must come from onCreateViewHolder so it matches what vhCreator expects to show
     * the item on.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        vhCreator.showItemOnViewHolder(holder, getItemAt(position))

}
