/*
 * Splits making a component into inflating a view and wrapping that view into a component.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface ViewComponentCreator<VC> {
    fun createView(context: Context, parent: ViewGroup?): View
    fun hold(view: View): VC
}
