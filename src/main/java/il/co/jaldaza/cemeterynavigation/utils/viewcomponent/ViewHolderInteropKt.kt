@file:JvmName("ViewHolderInteropKt")

package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun ItemComponentCreator<*>.createViewHolder(
    context: Context,
    parent: ViewGroup?
): RecyclerView.ViewHolder =
    viewCreator.createViewHolder(context, parent)

/**
 * Create the view holder that is also the component or wrap the component in a view holder.
 * Relies on [ViewComponentCreator.createView]. See [layoutComponentCreator]
 */
fun ViewComponentCreator<out Any>.createViewHolder(
    context: Context,
    parent: ViewGroup?
): RecyclerView.ViewHolder = createView(context, parent).run {
    // A component that is itself a ViewHolder and a ViewComponent is used directly; otherwise it is
    // wrapped so it can be found again at bind time.
    val component = hold(this)
    if (component is RecyclerView.ViewHolder && component is ViewComponent)
        component as RecyclerView.ViewHolder
    else ComponentBackedViewHolder(this, component)
}


/**
 * The holder must be a ViewComponent or a ComponentBackedViewHolder; any other holder throws
 * ClassCastException.
 */
fun <T> ItemComponentCreator<T>.showItemOnViewHolder(
    holder: RecyclerView.ViewHolder,
    item: T
) =
    showItem(
        (holder as? ViewComponent) ?: (holder as ComponentBackedViewHolder).component,
        item
    )
