/*
 * Declares a contract for shapes that are given a nullable map model.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.map.MapModel

interface StaticShape {
	fun setMap(model: MapModel?)
}
