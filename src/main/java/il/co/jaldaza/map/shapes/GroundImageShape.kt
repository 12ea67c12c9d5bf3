/*
 * An image shape keyed by imageId. Its corner locations become a GeoQuad at construction, and
 * without an explicit id it takes the next negative number.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.geometry.GeoQuad

class GroundImageShape(
	style: GroundImageStyle,
	val imageId: String,
	quadLocations: List<GeoLocation>,
	floor: Int? = null,
	id: Long = --negativeIdCounter
) : MapShape(floor = floor, id = id) {
	override val style: GroundImageStyle = style
	internal val quad = GeoQuad.fromList(quadLocations)
}
