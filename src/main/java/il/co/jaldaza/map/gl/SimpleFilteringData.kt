/*
 * Plain holder for filtering data; as a data class it compares and hashes by all four fields.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.ZoomLevel

internal data class SimpleFilteringData(
        override val zIndex: Int,
        override val minZoomLevel: ZoomLevel,
        override val maxZoomLevel: ZoomLevel,
        override val floor: Floor
): ShapeFilteringData
