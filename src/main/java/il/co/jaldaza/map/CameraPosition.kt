/*
 * Read-only camera state: geographic target, zoom, rotation, tilt, an optional floor and the view
 * size, with the view offset given as a fraction of that size.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

interface CameraPosition {
    val targetLat: Double
    val targetLng: Double
    val zoom: Double
    val rotation: Float
    val tilt: Float
    val floor: Int?
    val target get() = GeoLocation(targetLat, targetLng)
    val viewWidth: Double
    val viewHeight: Double
    val viewOffsetRelativeX: Double
    val viewOffsetRelativeY: Double
    /**
     * Example: a width of 800 and a relative offset of 0.5 give an offset of 400.
     */
    val viewOffsetX get() = viewWidth * viewOffsetRelativeX
    val viewOffsetY get() = viewHeight * viewOffsetRelativeY
}
