/*
 * Describes a map polyline as its PolylineStyle and ordered locations, with per-shape choices for
 * arrows and an optional signs image; click value, floor and id go to MapShape.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

class PolylineShape(override val style: PolylineStyle,
                    val locations: List<GeoLocation>,
                    clickValue: Any? = null,
                    id: Long = --negativeIdCounter,
                    val arrowsEnable: Boolean = false,
                    val signsImageId: String? = null,
                    floor: Int? = null) : MapShape(clickValue = clickValue, floor = floor, id = id) {

    init {
        if (locations.size < 2) {
            throw IllegalArgumentException("A polyline must consist of at least 2 points. Accepted ${locations.size} points.")
        }
    }
}
