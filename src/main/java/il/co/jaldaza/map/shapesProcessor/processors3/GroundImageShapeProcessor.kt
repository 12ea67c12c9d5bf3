/*
 * Turns ground image shapes into textured quads. Each shape's four corners are projected onto the
 * map, tied to texture corners and packed as one two-triangle vertex set.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.geometry.FloatPoint
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.RawVertex
import il.co.jaldaza.map.gl.ScalarDataBuilder
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.gl.fixedScreening
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.projections.map
import il.co.jaldaza.map.shapes.GroundImageShape
import il.co.jaldaza.map.shapes.GroundImageStyle
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle

class GroundImageShapeProcessor(private val mapProjection: MapProjection) : StyleShapeProcessor {
    override fun isProcessable(style: MapStyle): Boolean = style is GroundImageStyle

    /**
     * Each shape yields one ShapeData. A shape that is not a GroundImageShape makes the cast
     * throw.
     */
    override fun process(context: ProcessContext<*>, shapes: Collection<MapShape>): List<ShapeData> =
        shapes.map {
            process(context.castStyle<GroundImageStyle>(), it as GroundImageShape)
        }

    private fun process(context: ProcessContext<GroundImageStyle>, shape: GroundImageShape): ShapeData {
        val filteringData = StyleFilteringData(context.style, context.floor)
        val uniformData = ScalarDataBuilder(context.style, null)
        val texture = context.shapeTexture(shape.imageId)
        // Indices 0 to 3 are read below, so the projected quad must give at least four vertices.
        val vertices = shape.quad.getVerticesAsList().map(mapProjection)
        // Texture coordinates place vertex 0 at (0,0), 1 at (1,0), 2 at (1,1) and 3 at (0,1), so
        // 0-1-2-3 runs around the edge. Ordering them 0, 1, 3, 2 makes the triangles (0,1,3) and
        // (1,3,2) cover the quad.
        val allVerticesInTwoTriangles = listOf(
            RawVertex(vertices[0], textureCoordinates = FloatPoint(0f, 0f)),
            RawVertex(vertices[1], textureCoordinates = FloatPoint(1f, 0f)),
            RawVertex(vertices[3], textureCoordinates = FloatPoint(0f, 1f)),
            RawVertex(vertices[2], textureCoordinates = FloatPoint(1f, 1f)),
        )
        return ShapeData(
            filteringData,
            scalingShapeRenderData(
                uniformData,
                texture,
                fixedScreening(
                    OutlineDataSet(
                        allVerticesInTwoTriangles,
                        null,
                        5
                    ).toVertexData(
                        lifetime = context.lifetime
                    )
                )
            )
        )
    }
}
