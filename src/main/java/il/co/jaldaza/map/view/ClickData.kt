/*
 * Holds one clickable region's payload, zIndex, hit area, zoom bounds and floor.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.ZoomLevel

class ClickData(
    val clickValue: Any?,
    val zIndex: Int,
    val clickArea: ClickArea,
    val minZoomLevel: ZoomLevel,
    val maxZoomLevel: ZoomLevel,
    val floor: Floor
)
