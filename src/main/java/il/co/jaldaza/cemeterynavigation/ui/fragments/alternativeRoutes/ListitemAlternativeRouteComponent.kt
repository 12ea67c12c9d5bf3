/*
 * Fills one list row that summarizes an alternative route: a line with distance and duration, a
 * title built from the route and its origin, and a drawn line of the route. The companion inflates
 * listitem_route and wraps the view through the private constructor, so rows come only from the
 * creator. Each call to show sets every field again, so the same row can be rebound to another
 * route.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.alternativeRoutes

import android.view.View
import android.widget.TextView
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.toClickListener
import il.co.jaldaza.cemeterynavigation.ui.views.WayLineView
import il.co.jaldaza.cemeterynavigation.ui.views.showRoute
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponent
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

class ListitemAlternativeRouteComponent private constructor(override val componentView: View) : ViewComponent {
	private val context = componentView.context
	private val textOrigin: TextView = componentView.findViewById(R.id.routeListitem_sourceText)
	private val textDistanceAndTime: TextView = componentView.findViewById(R.id.routeListitem_distanceAndTimeText)
	private val wayLine: WayLineView = componentView.findViewById(R.id.wayLine_view)
	private val texts = context.texts()

	//region API
	fun show(detailedRoute: DetailedRoute, onClick: (() -> Unit)?) {
		// A null onClick becomes a null listener, which clears any listener left from an earlier
		// bind, so a reused row does not keep an old action.
		componentView.setOnClickListener(onClick?.toClickListener())

		val route = detailedRoute.route
		textDistanceAndTime.text = "${texts.progressionDistance(route)} | ${texts.progressionDuration(route)}"
		textOrigin.text = texts.routeTitle(route, detailedRoute.origin)
		wayLine.showRoute(context, route)
	}
	//endregion

	companion object : ViewComponentCreator<ListitemAlternativeRouteComponent> by layoutComponentCreator(
			R.layout.listitem_route,
			::ListitemAlternativeRouteComponent)
}
