/*
 * Builds hit-test areas for map shapes and bundles them with the data needed to match a click to a
 * shape's click value. newClickData picks an area by shape type and wraps it with z-index, zoom
 * range and floor. Polygons are tested point-in-polygon in map coordinates, while markers, text
 * and circles use rectangles around a pivot, tested in map or view space depending on the drawing
 * type. StaticRectangleArea also caches its rectangle in view space per frame and transform for
 * overlap tests, so update must run before intersectsOther or intersectsView read its stored
 * transform.
 */
package il.co.jaldaza.map.shapesProcessor

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.MutableRectangle
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.RectangleLike
import il.co.jaldaza.map.toZoomLevel
import il.co.jaldaza.map.geometry.Intersector
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.geometry.Polygon
import il.co.jaldaza.map.geometry.RelativePointBundle
import il.co.jaldaza.map.projections.locationToMapPoint
import il.co.jaldaza.map.shapes.CircleShape
import il.co.jaldaza.map.shapes.DrawingType
import il.co.jaldaza.map.shapes.DynamicMarkerShape
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.TextShape
import il.co.jaldaza.map.view.ClickArea
import il.co.jaldaza.map.view.ClickData
import il.co.jaldaza.map.view.IntersectionArea
import il.co.jaldaza.map.view.MapPosition
import il.co.jaldaza.map.view.MapViewProjection

internal class ClickAreas(private val mapProjection: MapProjection) {

    /**
     * Returns null in two cases: when the shape has no click value, and when newClickArea has no
     * area for the shape's type.
     */
    fun newClickData(shape: MapShape): ClickData? {
        shape.clickValue ?: return null
        return newClickArea(shape)?.let { clickArea ->
            ClickData(
                shape.clickValue,
                shape.style.zIndex,
                clickArea,
                shape.style.minZoomLevel.toZoomLevel(),
                shape.style.maxZoomLevel.toZoomLevel(),
                Floor(shape.floor)
            )
        }
    }

    /**
     * When relativeBounds is given, it replaces the marker's image bounds or the estimated text
     * bounds; the polygon, dynamic marker and circle branches ignore it.
     */
    private fun newClickArea(
        shape: MapShape,
        relativeBounds: Rectangle? = null
    ): ClickArea? = when (shape) {
        is PolygonShape -> {
            // Points are stored relative to a start position, so the start is added back to each
            // vertex in the polygon check.
            val pointBundle = RelativePointBundle(map(shape.locations))
            PolygonArea(
                Polygon.of(pointBundle.relativeFloatPoints),
                pointBundle.startPositionX,
                pointBundle.startPositionY
            )
        }
        is DynamicMarkerShape ->
            DynamicRectangleArea(shape)

        is MarkerShape ->
            StaticRectangleArea(relativeBounds ?: shape.style.imageBounds, shape.style.drawingType, map(shape.location))

        is TextShape -> StaticRectangleArea(
            relativeBounds ?: getRelativeBounds(shape),
            shape.style.drawingType,
            map(shape.location)
        )

        is CircleShape -> CircleArea(shape)
        else -> null
    }

    /**
     * Projects each location through the map projection and keeps the input order, so polygon
     * vertices stay in sequence.
     */
    private fun map(locations: List<GeoLocation>): List<Point> {
        return locations.map { mapProjection.locationToMapPoint(it) }
    }

    private fun map(location: GeoLocation): Point {
        return mapProjection.locationToMapPoint(location)
    }

    /**
     * The size is only estimated. The height is the font size, and a width of 0.0 falls back to
     * 15.0; for example, size 12 with no width gives a 15 by 12 rectangle.
     */
    private fun getRelativeBounds(shape: TextShape): Rectangle {
        val estimatedHeight = shape.style.size
        val estimatedWidth = if (shape.width == 0.0) 15.0 else shape.width
        return Rectangle.ofSize(estimatedWidth, estimatedHeight)
    }

    private class PolygonArea(
        private val polygon: Polygon,
        private val startLocationX: Double,
        private val startLocationY: Double
    ) : ClickArea {

        /**
         * The relative vertices and the start offsets go to the test together, so the click
         * position is compared in absolute map coordinates.
         */
        override fun contains(mapPosition: MapPosition): Boolean {
            return Intersector.isPointInPolygon(
                polygon.pointsNotClosed,
                mapPosition.mapX,
                mapPosition.mapY,
                startLocationX,
                startLocationY
            )
        }
    }

    /**
     * Tests a circle as a square of side twice the radius around its centre, so clicks in the
     * square's corners also count as hits.
     */
    private class CircleArea(private val circleShape: CircleShape) : ClickArea {
        val px get() = circleShape.x
        val py get() = circleShape.y
        val radius get() = circleShape.radiusOrNull ?: 0.0
        val drawingType = circleShape.style.drawingType

        /**
         * The bounds are built once from the radius at construction; for example, radius 5 gives
         * -5 to 5 on both axes. The centre, however, is read from the shape on every check.
         */
        private val rectArea = object : RectangleArea(
            Rectangle(-radius, -radius, radius, radius),
            drawingType
        ) {
            override val px get() = this@CircleArea.px
            override val py get() = this@CircleArea.py
            override val rotation get() = 0f
        }

        override fun contains(mapPosition: MapPosition): Boolean {
            return rectArea.contains(mapPosition)
        }
    }

    /**
     * The bounds are relative to the pivot (px, py); subclasses decide whether the pivot and
     * rotation are fixed or follow a shape.
     */
    private abstract class RectangleArea(
        override val relativeBounds: Rectangle,
        private val drawingType: DrawingType
    ) : ClickArea, MapPosition.ClickRectangle {

        abstract override val px: Double
        abstract override val py: Double
        abstract override val rotation: Float

        override val isScaled: Boolean
            get() = drawingType.isScaled()

        /**
         * When isOnGround is true, the rectangle is tested in map coordinates; otherwise the
         * click's view point is tested against the rectangle in view space.
         */
        override fun contains(mapPosition: MapPosition): Boolean {
            return if (drawingType.isOnGround())
                mapPosition.isMapRectangleContains(this)
            else mapPosition.isViewRectangleContainsViewPoint(this)
        }
    }

    /**
     * Uses a fixed pivot with no rotation, and also takes part in overlap tests between labels and
     * markers in view space.
     */
    private class StaticRectangleArea(
        relativeBounds: Rectangle, drawingType: DrawingType, pivot: Point
    ) : RectangleArea(relativeBounds, drawingType), IntersectionArea {

        override val rotation: Float get() = 0f

        override val px: Double = pivot.x
        override val py: Double = pivot.y

        /**
         * These remember which transform and frame produced intersectionRect. The frame count
         * starts at -1 so that the first update always computes.
         */
        private lateinit var transform: MapViewProjection
        private var frameCount = -1
        private val intersectionRect = MutableRectangle()
        /**
         * A scratch buffer handed to mapToView each time the rectangle is recomputed.
         */
        private val tempArray = FloatArray(2)

        override fun update(transform: MapViewProjection, frameCount: Int) {
            updatePolygon(transform, frameCount)
        }

        /**
         * Only another StaticRectangleArea can overlap. Both rectangles are computed with this
         * area's transform and frame count, so the other area is brought to the same frame before
         * the comparison.
         */
        override fun intersectsOther(other: IntersectionArea): Boolean {
            if (other === this) {
                return true
            }
            if (other !is StaticRectangleArea) {
                return false
            }
            return updatePolygon(transform, frameCount)
                .intersects(other.updatePolygon(transform, frameCount))
        }

        /**
         * viewRectangle is in view coordinates, the same space as the cached rectangle.
         */
        override fun intersectsView(viewRectangle: RectangleLike): Boolean {
            return updatePolygon(transform, frameCount).intersects(
                viewRectangle
            )
        }

        /**
         * Recomputes only when the frame count or the transform instance changes. The relative
         * bounds are shifted by the pivot's view point without rotation; for example, a pivot at
         * view point (100, 50) with bounds (-7.5, -6, 7.5, 6) gives (92.5, 44, 107.5, 56).
         */
        private fun updatePolygon(transform: MapViewProjection, frameCount: Int): MutableRectangle {
            if (this.frameCount == frameCount && this.transform === transform)
                return intersectionRect

            this.transform = transform
            this.frameCount = frameCount

            val bounds = relativeBounds

            val viewPoint = transform.mapToView(px, py, tempArray)
            val viewPointX = viewPoint[0]
            val viewPointY = viewPoint[1]
            intersectionRect.set(
                bounds.left + viewPointX,
                bounds.top + viewPointY,
                bounds.right + viewPointX,
                bounds.bottom + viewPointY
            )
            return intersectionRect
        }
    }

    /**
     * Reads the pivot and rotation from the marker on every check, so the area follows the marker
     * as it moves.
     */
    private class DynamicRectangleArea(
        private val dynamicMarkerShape: DynamicMarkerShape
    ) : RectangleArea(dynamicMarkerShape.style.imageBounds, dynamicMarkerShape.style.drawingType) {
        override val px: Double
            get() = dynamicMarkerShape.x
        override val py: Double
            get() = dynamicMarkerShape.y
        override val rotation: Float
            get() = dynamicMarkerShape.rotation
    }

    companion object {
        /**
         * Makes an area drawn on the view at a given map point, for overlap tests that need no
         * shape or click value.
         */
        fun newIntersectionArea(position: Point, relativeBounds: Rectangle): IntersectionArea {
            return StaticRectangleArea(relativeBounds, DrawingType.OnView, position)
        }
    }
}
