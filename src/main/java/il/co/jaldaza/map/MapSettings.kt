/*
 * Holds the map extent in projected coordinates, the projection, the allowed scale range and the
 * default view. create projects the north-west and south-east corners into a Rectangle and turns
 * zoom levels into scales. The init block then checks that range. The corner locations are
 * recomputed from the rectangle through the projection.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.geometry.center
import il.co.jaldaza.map.projections.WebMercatorProjection
import il.co.jaldaza.map.projections.locationToMapPoint

class MapSettings private constructor(
    internal val mapBounds: Rectangle,
    internal val mapProjection: MapProjection,
    internal val minScale: Double,
    internal val maxScale: Double,
    defaultZoom: ZoomLevel?,
    private val defaultTarget: Point?
) {
    /**
     * With no default zoom or target, defaultMapPoint falls back to the rectangle centre and
     * defaultScale to the width-based value.
     */
    internal constructor(
        mapBounds: Rectangle,
        mapProjection: MapProjection,
        minScale: Double,
        maxScale: Double
    ) : this(
        mapBounds = mapBounds,
        mapProjection = mapProjection,
        minScale = minScale,
        maxScale = maxScale,
        defaultZoom = null,
        defaultTarget = null
    )

    internal val defaultMapPoint: Point
        get() = if (defaultTarget == null) mapBounds.center else defaultTarget

    /**
     * The reciprocal of the map width is clamped into the scale range. For example, a width of 0.5
     * gives 2.0 before coercion. This initializer runs before the init block, so coerceIn itself
     * throws if minScale > maxScale.
     */
    internal val defaultScale = defaultZoom?.toScale() ?: (1f / mapBounds.width).coerceIn(minScale, maxScale)

    val leftTopLocation: GeoLocation = mapProjection.mapToGeoLocation(mapBounds.left, mapBounds.top)
    val rightBottomLocation: GeoLocation = mapProjection.mapToGeoLocation(mapBounds.right, mapBounds.bottom)

    init {
        require(minScale > 0) { "minScale must be > 0. minScale: $minScale" }
        require(minScale <= maxScale) { "minScale > maxScale. minScale: $minScale, maxScale: $maxScale" }
    }

    companion object {

        /**
         * Uses WebMercatorProjection(0) and passes no default target or zoom.
         */
        fun ofOffsetWebMercator(
            northWest: GeoLocation,
            southEast: GeoLocation,
            minZoomLevel: Int = 0,
            maxZoomLevel: Int = Int.MAX_VALUE
        ): MapSettings = create(northWest, southEast, minZoomLevel, maxZoomLevel, WebMercatorProjection(0))

        internal fun create(
            northWest: GeoLocation,
            southEast: GeoLocation,
            minZoomLevel: Int = 0,
            maxZoomLevel: Int = Int.MAX_VALUE,
            mapProjection: MapProjection,
            defaultTarget: GeoLocation? = null,
            defaultZoom: ZoomLevel? = null
        ): MapSettings {
            requireLevelInZoomLevelRange(minZoomLevel, "minZoomLevel")
            requireLevelInZoomLevelRange(maxZoomLevel, "maxZoomLevel")

            // The comparison is strict, so equal min and max levels are rejected.
            require(minZoomLevel < maxZoomLevel) {
                "minZoomLevel >= maxZoomLevel. minZoomLevel: $minZoomLevel, maxZoomLevel: $maxZoomLevel"
            }

            // Identical corners would produce an empty rectangle.
            require(northWest != southEast) {
                "northWest and southEast must be different. northWest: $northWest southEast: $southEast"
            }

            val (x1, y1) = mapProjection.locationToMap(northWest)
            val (x2, y2) = mapProjection.locationToMap(southEast)

            // The default target is projected to a map Point here, so it is stored in the same
            // coordinates as mapBounds.
            return MapSettings(
                mapBounds = Rectangle(left = x1, top = y1, right = x2, bottom = y2),
                mapProjection = mapProjection,
                minScale = minZoomLevel.toZoomLevel().toScale(),
                // The max scale covers the whole of the max zoom level, up to the next level.
                maxScale = (maxZoomLevel + 1).toZoomLevel().toScale(),
                defaultZoom = defaultZoom,
                defaultTarget = defaultTarget?.let(mapProjection::locationToMapPoint)
            )
        }
    }
}
