/*
 * Small view helpers: an array search that stops early, and a move of a view into a FrameLayout.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Returns true at the first element whose action returns true; an empty array gives false.
 */
internal inline fun <T> Array<out T>.iterateUntilTrue(action: (T) -> Boolean): Boolean {
	for (element in this)
		if (action(element))
			return true
	return false
}

internal fun View.moveTo(container: FrameLayout) {
	val parent = this.parent
	// If the view is already in the container, nothing happens, so it is not removed and added
	// again.
	if (parent !== container) {
		(parent as? ViewGroup)?.removeView(this)

		container.addView(this)
	}
}
