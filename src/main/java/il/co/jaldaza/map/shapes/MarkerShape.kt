package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

/**
 * Defaults to id 0 and no floor, so several markers may share the same id.
 */
class MarkerShape(
    override val style: MarkerStyle,
    val location: GeoLocation,
    clickValue: Any? = null,
    id: Long = 0L,
    floor: Int? = null
) : MapShape(clickValue = clickValue, floor = floor, id = id)
