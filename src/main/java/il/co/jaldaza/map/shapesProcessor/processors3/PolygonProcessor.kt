/*
 * Turns polygon shapes into render data: each shape's locations are projected to map points,
 * triangulated into a fill, and, when the style has a visible border, also expanded into a border
 * strip. The fills of all shapes are merged into one vertex set drawn with the style's color. The
 * border becomes a second ShapeData that uses a polyline style built from the polygon style, so
 * the result holds one or two entries.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import android.opengl.GLES20.GL_TRIANGLES
import android.opengl.GLES20.GL_TRIANGLE_STRIP
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.geometry.Triangulation
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.RawVertex
import il.co.jaldaza.map.gl.ScalarDataBuilder
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.gl.fixedScreening
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.projections.locationToMapPoint
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapesProcessor.toRawVertices

class PolygonProcessor(private val mapProjection: MapProjection) : StyleShapeProcessor {
    override fun isProcessable(style: MapStyle): Boolean = style is PolygonStyle

    override fun process(
            context: ProcessContext<*>,
            shapes: Collection<MapShape>
    ): List<ShapeData> {
        // Both this cast and the cast of each shape below throw ClassCastException for any other
        // style or shape type, so callers must pass only what isProcessable accepts.
        val style = context.style as PolygonStyle

        val polygons = shapes
                .map { (it as PolygonShape).locations }
                .map { it.map(mapProjection::locationToMapPoint) }

        val filterData = StyleFilteringData(context.style, context.floor)

        // polygon area:
        val polygonsData = polygons.map { createPolygonOutline(it) }
        val polygonOffsetData = ScalarDataBuilder(context.style, style.color)
        // concatAll merges every polygon's data set, so the fills of all shapes in the call end up
        // in a single vertex data.
        val polygonScreeningData = fixedScreening(OutlineDataSet.concatAll(polygonsData)
                        .toVertexData(lifetime = context.lifetime))

        val polygonData = ShapeData(
                filterData,
                scalingShapeRenderData(polygonOffsetData, null, polygonScreeningData, context.style)
        )

        // polygon border:
        val pathStyle = style.getPathStyle()

        val pathData = if (pathStyle != null) {
            // Filtering for the border uses the polygon's own style and floor, like the fill,
            // while its render data uses the generated pathStyle.
            val pathFilterData = StyleFilteringData(context.style, context.floor)

            val pathsData = polygons.map { createBorderDataSet(it) }
            // The border's offset size is set to its width, while the fill's builder keeps its
            // default.
            val pathOffsetData = ScalarDataBuilder(pathStyle, pathStyle.color).apply {
                offsetSize = pathStyle.width
            }
            val pathScreening =  fixedScreening(OutlineDataSet.concatAll(pathsData)
                    .toVertexData(skipTexture = true, lifetime = context.lifetime))
            ShapeData(
                    pathFilterData,
                    scalingShapeRenderData(pathOffsetData, null, pathScreening, pathStyle)
            )
        } else null

        return listOfNotNull(polygonData, pathData)
    }

    private fun createPolygonOutline(mapPoints: List<Point>): OutlineDataSet {
        // The indices refer to positions in mapPoints, so the vertices below must stay in the same
        // order as the points.
        val indices = Triangulation.triangulatePolygon(mapPoints)
        val vertices = mapPoints.map(::RawVertex)
        return OutlineDataSet(vertices, indices, GL_TRIANGLES)
    }

    private fun createBorderDataSet(mapPoints: List<Point>): OutlineDataSet {
        // the sign of the signed area decides on which side of the path the border is drawn
        val polygonOrientation = { (a, b): List<Point> -> a.cross(b) }
        // The signed area over all closing edges is used, so a polygon with zero area (all points on
        // a line, or fewer than three points) counts as positive. The polygon is assumed not to
        // self-intersect, since the area sign stands for the whole winding.
        val isPolygonPositiveOrientation = (mapPoints + mapPoints.take(1)).asSequence()
                .windowed(2)
                .map(polygonOrientation)
                .sum() >= 0

        val pathTriangulation = Triangulation.triangulatePolyline(mapPoints)
        // The negated orientation flag is passed for every segment, and the vertices of all
        // segments are joined into one strip drawn without indices.
        val vertices = pathTriangulation.flatMap { it.toPathVertex().toRawVertices(!isPolygonPositiveOrientation).toList() }
        return OutlineDataSet(vertices, null, GL_TRIANGLE_STRIP)
    }

    private fun PolygonStyle.getPathStyle(): PolylineStyle? {
        val polygonStyle = this
        // A border is made only for a positive width and a color that is not fully transparent.
        // For example, a width of 0 or an alpha of 0 gives null, and process then returns the fill
        // alone.
        return if (polygonStyle.borderWidth.sign > 0 && polygonStyle.borderColor.alpha > 0f) PolylineStyle.Builder().apply {
                    width = polygonStyle.borderWidth
                    color = polygonStyle.borderColor
                    id = 0
                    name = "auto-generated style for polyline path"
                    // The border takes its own z-index from the polygon style rather than the
                    // fill's.
                    zIndex = polygonStyle.borderZIndex
                }.build()
                else null
    }
}
