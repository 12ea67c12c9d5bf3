/*
 * Exposes a shape's z-index, minimum and maximum zoom level, and floor, for filtering.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.ZoomLevel

interface ShapeFilteringData {
    val zIndex: Int
    val minZoomLevel: ZoomLevel
    val maxZoomLevel: ZoomLevel
    val floor: Floor
}
