package il.co.jaldaza.map.shapes

import il.co.jaldaza.geo.GeoLocation

/**
 * Represents a rectangle area on the [floorRange].
 *
 * @param location1 One corner of the area.
 * @param location2 The opposite corner of the area.
 * @param floorRange The range of floors of this area; must not be empty.
 */
data class FloorArea(val location1: GeoLocation, val location2: GeoLocation, val floorRange: IntRange) {
	/**
	 * An empty range such as 3..2 is rejected at construction, so every FloorArea covers at least
	 * one floor.
	 */
	init {
		require(!floorRange.isEmpty()) { "floor range must not be empty." }
	}
}
