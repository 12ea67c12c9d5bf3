/*
 * Describes a map polygon as a PolygonStyle plus its vertex locations, and passes click value,
 * floor and id to MapShape.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

class PolygonShape(override val style: PolygonStyle,
                   val locations: List<GeoLocation>,
                   clickValue: Any? = null,
                   id: Long = --negativeIdCounter,
                   floor: Int? = null) : MapShape(clickValue = clickValue, floor = floor, id = id) {

    init {
        // Fewer than three locations throw at construction.
        if (locations.size < 3) {
            throw IllegalArgumentException("A polygon must have at least 3 points.")
        }
    }
}
