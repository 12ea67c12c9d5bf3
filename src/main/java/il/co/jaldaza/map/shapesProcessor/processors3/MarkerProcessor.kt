/*
 * Turns marker shapes into GPU shape data for a marker style. process splits the shapes by type.
 * MarkerShape instances are projected to map points and merged into one textured batch that shares
 * the style's image and one set of uniforms. Every other shape is cast to DynamicMarkerShape and
 * gets its own ShapeData, whose uniforms read position, rotation and style from that shape on each
 * update. Only the static path needs the projection.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.gl.MutableShapeRenderData
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.ScalarDataBuilder
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.gl.fixedScreening
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.gl.updateBy
import il.co.jaldaza.map.projections.locationToMapPoint
import il.co.jaldaza.map.shapes.DynamicMarkerShape
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.MarkerStyle

/**
 * Marker shape processor.
 * Performance: Does not support clustering.
 *              marker styles with dynamic shapes creates a unique uniform for each one of them.
 */
internal class MarkerProcessor(
    private val mapProjection: MapProjection?
) : StyleShapeProcessor {

    override fun isProcessable(style: MapStyle): Boolean =
        style is MarkerStyle

    override fun process(
        context: ProcessContext<MapStyle>,
        shapes: Collection<MapShape>
    ): List<ShapeData> {
        // Any shape that is not a MarkerShape lands in the second list and must be a
        // DynamicMarkerShape, or the cast in createDynamicShapes throws ClassCastException.
        val (staticShapes, otherShapes) = shapes.partition { it is MarkerShape }

        // Fails early when the context does not carry a marker style
        context.style as MarkerStyle
        // This unchecked cast holds only because the line above has already checked the style; the
        // static path relies on it to read imageBounds, imageId and the other MarkerStyle fields.
        @Suppress("UNCHECKED_CAST")
        context as ProcessContext<MarkerStyle>

        val staticShapesData = createStaticShapes(context, staticShapes)
        val otherShapesData = createDynamicShapes(context, otherShapes)

        // Dynamic entries come first in the returned list, followed by at most one entry that
        // holds all static markers.
        return otherShapesData + staticShapesData
    }

    private fun createStaticShapes(
        context: ProcessContext<MarkerStyle>,
        staticShapes: List<MapShape>
    ): List<ShapeData> {
        // The projection is looked up per shape, so an empty static list never touches it, and a
        // null projection throws only when at least one MarkerShape is present.
        val positions = staticShapes.map {
            it as MarkerShape
            getMapProjectionOrThrow("Static marker shapes requires mapProjection for processing").locationToMapPoint(
                it.location
            )
        }
        // Empty input gives null from createStaticShapePositions, which listOfNotNull turns into
        // an empty list.
        return listOfNotNull(createStaticShapePositions(context, positions))
    }

    private fun createDynamicShapes(
        context: ProcessContext<MapStyle>,
        otherShapes: List<MapShape>
    ): List<ShapeData> {
        return otherShapes.map {
            it as DynamicMarkerShape
            val style = it.style
            val floorData = StyleFilteringData(style, Floor(it.floor))
            val scalarDataBuilder = ScalarDataBuilder(style, null)
            val scalarData = object : UniformUpdate {
                // Runs on every update, so changes to x, y and rotation on the same shape object
                // show up without reprocessing; the geometry below has no position, so the
                // position arrives only through these uniforms.
                override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
                    uniforms.updateBy(scalarDataBuilder, screen)
                    uniforms.positionX = it.x
                    uniforms.positionY = it.y
                    uniforms.rotation = it.rotation
                    uniforms.opacityFactor = getOpacityFactor(screen, style)
                }
            }

            ShapeData(
                floorData,
                scalingShapeRenderData(
                    scalarData,
                    context.shapeTexture(it.style.imageId),
                    fixedScreening(
                        createBoundsOutline(
                            position = null,
                            relativeBounds = style.imageBounds
                        ).toVertexData(lifetime = context.lifetime)
                    )
                )
            )
        }
    }

    private fun getMapProjectionOrThrow(message: String): MapProjection =
        mapProjection ?: throw RuntimeException(message)

    private companion object {
        private fun createStaticShapePositions(
            context: ProcessContext<MarkerStyle>,
            positions: List<Point>
        ): ShapeData? {
            val directed = positions.map { DirectedPoint(it) }
            return createStaticShape(context, directed)
        }

        private fun createStaticShape(
            context: ProcessContext<MarkerStyle>,
            positions: List<DirectedPoint>
        ): ShapeData? {
            // No markers means no ShapeData at all rather than an empty vertex buffer.
            if (positions.isEmpty()) {
                return null
            }
            val style = context.style
            // Each point becomes a quad baked at its map position and rotation, and all the quads
            // are concatenated into one vertex set drawn with a single texture.
            val outlines = positions.map { (position, rotation) ->
                createBoundsOutline(position, style.imageBounds, rotation)
            }
            val dataSet = OutlineDataSet.concatAll(outlines)
            val vertexData = dataSet.toVertexData(lifetime = context.lifetime)
            val texture = context.shapeTexture(context.style.imageId)
            return ShapeData(
                StyleFilteringData(style, context.floor),
                scalingShapeRenderData(
                    uniforms = object : UniformUpdate {
                        // Everything here except opacity is fixed when the shape is built;
                        // offsetScale uses the growing effect at 1.0, or 1.0 when the style has
                        // none.
                        override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
                            uniforms.vertexData = vertexData
                            uniforms.shapeTexture = texture
                            uniforms.isOnGround = context.style.drawingType.isOnGround()
                            uniforms.offsetScale = context.style.growingEffect?.scale(1.0) ?: 1.0
                            uniforms.opacityFactor = getOpacityFactor(screen, context.style)
                        }
                    },
                    description = context.style
                )
            )
        }
    }
}
