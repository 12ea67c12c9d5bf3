/*
 * Defines route drawing styles, each with a fragment flag, fill and border colors and widths, and
 * maps an edge type name onto one of them.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.map.Color

enum class RoutePathType(
	val fragments: Boolean,
	val color: Color,
	val borderColor: Color,
	val width: Double,
	val borderWidth: Double,
) {
	Drive(false, "#00963C".color(), "#0D560D".color(), 6.0, 2.0),
	WalkAccessible(true, "#00963C".color(), "#000000".color(), 11.0, 2.0),
	WalkInaccessible(true, "#A00000".color(), "#000000".color(), 11.0, 2.0),
	Virtual(true, "#808080".color(), "#575757".color(), 6.0, 2.0),
	;
	companion object {
		/**
		 * valueOf throws IllegalArgumentException when the name matches no EdgeType constant
		 * exactly, letter case included.
		 */
		fun ofEdgeType(name: String): RoutePathType = ShapeRoute.EdgeType.valueOf(name).pathTypeOf()
	}
}
