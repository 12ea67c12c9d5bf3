/*
 * Describes a styled text label at a geographic location, with optional width, click value and
 * floor.
 */
package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

class TextShape(
    override val style: TextStyle,
    val location: GeoLocation,
    val content: String,
    val width: Double = 0.0,
    clickValue: Any? = null,
    id: Long = --negativeIdCounter,
    floor: Int? = null
) : MapShape(clickValue = clickValue, floor = floor, id = id)
