/*
 * Turns a Route into what a WayLineView draws. Edge chunks become styled line segments, and walk
 * or drive chunks become bottom icon segments, each carrying its summed edge length. The parking
 * point and each stairs start become top icons placed by their distance along the route.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

import android.content.Context

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps.chunkedBy
import il.co.jaldaza.gravezShapes.RoutePathType
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.logic.distanceAt

private val parkingIcon = R.drawable.wayline_icon_parking
private val stairsIcon = R.drawable.wayline_icon_stairs

fun WayLineView.showRoute(context: Context, route: Route) {
    setLineSegments(route.edges.lineSegmentsFromEdges(context))
    setBottomIconSegments(route.edges.iconSegmentsFromEdges(context))
    setTopIconsBy(route)
}

/**
 * Only Drive edges get their own icon class: stairs, inaccessible and virtual edges all share the
 * Walk key.
 */
private fun iconClassOf(edge: Route.Edge): IconClass {
    return when (edge.edgeType) {
        Route.EdgeType.Walk,
        Route.EdgeType.Inaccessible,
        Route.EdgeType.Stairs,
        Route.EdgeType.Virtual,
        -> IconClass.Walk
        Route.EdgeType.Drive -> IconClass.Drive
    }
}

// Top icons mark the parking point and the start of every stairs edge.
private fun WayLineView.setTopIconsBy(route: Route) {
    // listOfNotNull drops the parking entry when parkingPoint is null, so a route with no parking
    // and two stairs edges yields just two icons.
    val iconList = listOfNotNull(
        route.parkingPoint?.run {
            route.distanceAt(this).toFloat() to parkingIcon
        },
    ) + route.edges.filter { it.edgeType == Route.EdgeType.Stairs }.map {
        route.distanceAt(it.fromPoint).toFloat() to stairsIcon
    }
    setTopIcons(route.totalDistance.toFloat(), iconList)
}

private fun List<Route.Edge>.iconSegmentsFromEdges(context: Context): List<Pair<WayLineView.IconStyle, Float>> {
    return chunkedBy { edge -> iconClassOf(edge) }
        .map { (style, edges) ->
            val length = edges.sumOf { it.length }.toFloat()
            style.getStyle(context, length) to length
        }
}

private fun RoutePathType.getStyle(context: Context): WayLineView.LineStyle {
    return WayLineView.LineStyle(
        color = color.toArgb(),
        pattern = fragments,
    )
}

/**
 * The style key is the RoutePathType matched on the edge type's enum name, so unlike the icon bar
 * the line can style stairs apart from walking.
 */
private fun List<Route.Edge>.lineSegmentsFromEdges(context: Context): List<Pair<WayLineView.LineStyle, Float>> {
    return chunkedBy { edge ->
        RoutePathType.ofEdgeType(edge.edgeType.name)
    }.map { (style, edges) ->
        val length = edges.sumOf { it.length }
        style.getStyle(context) to length.toFloat()
    }
}
