package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import android.view.View
import android.view.ViewGroup

import androidx.core.view.updateLayoutParams

// keeps the view's bottom margin equal to the space below the top of the sheets component
internal fun RoutesSheetsComponent.setMarginBottomOnHeightChange(view: View) {
    setOnHeightChange { componentView ->
        val parent = componentView.parent as View
        // Example: parent 1000px tall, component top at y=700.4 gives a 300px bottom margin,
        // because the fraction is cut off.
        val h = (parent.height - componentView.y).toInt()
        view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            setMargins(0, 0, 0, h)
        }
    }
}
