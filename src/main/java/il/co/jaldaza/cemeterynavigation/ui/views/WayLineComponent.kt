/*
 * A view component that wraps the component_wayline layout and forwards a Route to its WayLineView
 * for drawing. Instances are made only through the companion, which passes the inflated root to
 * the private constructor.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context
import android.view.View
import android.view.ViewGroup

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator
import il.co.jaldaza.navigation.data.Route

class WayLineComponent private constructor(override val componentView: View) : ViewComponent {

    private val context: Context = componentView.context

    /**
     * The layout must contain wayLine_view, or construction fails on the null result.
     */
    private val wayLine_view: WayLineView = componentView.findViewById(R.id.wayLine_view)

    fun show(route: Route) = wayLine_view.showRoute(context, route)

    companion object : ViewComponentCreator<WayLineComponent> by layoutComponentCreator(R.layout.component_wayline, { WayLineComponent(it) })
}
