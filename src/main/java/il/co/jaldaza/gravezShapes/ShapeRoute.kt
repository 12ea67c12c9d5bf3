/*
 * Describes a route as typed edges, each with an optional floor, over a list of point locations,
 * with an optional parking position.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.geo.GeoLocation

class ShapeRoute(
	edges: List<EdgeProperties>,
	val pointsLocations: List<GeoLocation>,
	val parkingPoint: Double?,
) {
	data class Edge(
		val edgeType: EdgeType,
		val floor: Int? = null,
		val fromPoint: Double,
		val toPoint: Double,
	)

	data class EdgeProperties(
		internal val edgeType: EdgeType,
		val floor: Int?,
	) {
		/**
		 * Takes the edge type as its exact enum name, and valueOf throws for any name that matches
		 * no constant.
		 */
		@Suppress("unused")
		constructor(edgeType: String, floor: Int?) : this(EdgeType.valueOf(edgeType), floor)
	}

	enum class EdgeType { Walk, Drive, Inaccessible, Stairs, Virtual }

	/**
	 * Edge i runs from point position i to i + 1, so the third edge (i = 2) spans 2.0 to 3.0.
	 */
	internal val edges = edges.mapIndexed { i, edge -> Edge(edge.edgeType, edge.floor, i.toDouble(), (i + 1).toDouble()) }
}
