package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.widget.FrameLayout

import androidx.core.view.children

/**
 * Shows one child of the FrameLayout by sliding it in, while every other child slides out upward.
 */
class SlideUpDownSelector(private val flipper: FrameLayout) {

    /**
     * Kept so the layout listener can re-run the last selection.
     */
    private var flipperDisplayedChild: View? = null

    init {

        // when layout changes, flipperDisplayedChild may change its place so it needs to start animation correctly in no need animation (doesn't change position)
        flipper.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (top != oldTop || bottom != oldBottom)
                updateFlipperDisplayedChild()
        }
    }

    /**
     * Passing null slides every child out.
     */
    fun display(child: View?) {
        flipperDisplayedChild = child
        updateFlipperDisplayedChild()
    }

    private fun updateFlipperDisplayedChild() {
        displayActual(flipperDisplayedChild)
    }

    private fun displayActual(child: View?) {
        flipper.children.forEach { view ->
            if (view === child)
                slideInDown(view)
            else
                slideOutUp(view)
        }
    }

}
