/*
 * Pairs a RecyclerView item view with the component object that controls it.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class ComponentBackedViewHolder(view: View, val component: Any) :
    RecyclerView.ViewHolder(view)
