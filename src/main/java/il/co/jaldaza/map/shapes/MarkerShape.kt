package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

/**
 * Defaults to a new negative id, as every shape does, and no floor.
 */
class MarkerShape(
    override val style: MarkerStyle,
    val location: GeoLocation,
    clickValue: Any? = null,
    id: Long = --negativeIdCounter,
    floor: Int? = null
) : MapShape(clickValue = clickValue, floor = floor, id = id)
