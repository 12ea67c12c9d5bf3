/*
 * A layout-change listener that runs its action only when the view's bounds actually differ from
 * the previous ones.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.view.View

class OnLayoutActuallyChangeListener(private val action: (View) -> Unit) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // All four edges are compared. A relayout with identical bounds is skipped, but a pure
        // move with unchanged size still fires.
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            action(v)
        }
    }
}
