@file:JvmName("ViewComponentCreatorKt")

package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Creates components by inflating the given layout, without attaching it to the parent.
 */
fun <VC> layoutComponentCreator(
    @LayoutRes layoutId: Int,
    hold: (view: View) -> VC
): ViewComponentCreator<VC> {
    class LayoutComponentCreator(
        val layoutId: Int,
        val hold: (view: View) -> VC
    ) : ViewComponentCreator<VC> {

        /**
         * Passing parent with attach false lets layout params come from the parent without adding
         * the view.
         */
        override fun createView(context: Context, parent: ViewGroup?): View =
            LayoutInflater.from(context).inflate(layoutId, parent, false)

        /**
         * Called once per created view, not per bind.
         */
        override fun hold(view: View): VC = hold.invoke(view)

        override fun toString(): String = "LayoutComponentCreator(layoutId=$layoutId, hold=$hold)"

    }
    return LayoutComponentCreator(layoutId, hold)
}



/**
 * a simpler version of [layoutComponentCreator] that assumes
 * (but doesn't test in runtime) that the layout has one root element.
 */
fun layoutComponentCreator(@LayoutRes layoutId: Int): ViewComponentCreator<View> =
    layoutComponentCreator(layoutId) { it }
