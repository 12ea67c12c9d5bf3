/*
 * Turns polyline shapes into render data. Each shape's locations are projected to map points and
 * extruded by ExtrusionStrategies.SIMPLE into path vertices, which are kept per shape in
 * MappedPolyline. From that shared list, process builds the line body (with an optional border
 * layer over the same vertices), a single arrows layer and one signs layer per sign image, and
 * returns them in that order. Vertex data is built once, while widths, colors and texture sizes
 * are resolved on each update from the screen scale in UniformUpdate callbacks.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import android.opengl.GLES20.GL_TRIANGLE_STRIP
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.toZoomLevel
import il.co.jaldaza.map.geometry.ExtrusionStrategies
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.MutableShapeRenderData
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.SimpleFilteringData
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.gl.fixedScreening
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.projections.map
import il.co.jaldaza.map.shapes.DrawingType
import il.co.jaldaza.map.shapes.ISize
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MarkerStyle
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size
import il.co.jaldaza.map.shapesProcessor.PathVertex
import il.co.jaldaza.map.shapesProcessor.toRawVertices

class PolylineProcessor(private val mapProjection: MapProjection) : StyleShapeProcessor {

    override fun isProcessable(style: MapStyle): Boolean {
        return style is PolylineStyle
    }

    override fun process(context: ProcessContext<*>, shapes: Collection<MapShape>): List<ShapeData> {
        // Unchecked at runtime: the cast assumes the context's style is a PolylineStyle, which is
        // what isProcessable accepts.
        @Suppress("UNCHECKED_CAST")
        context as ProcessContext<PolylineStyle>

        // Every shape is cast to PolylineShape, so any other shape type in the collection throws
        // ClassCastException here.
        val mappedShapes = shapes.map { it as PolylineShape }.map { shape ->

            val mapPoints = shape.locations.map(mapProjection)
            val vertexList: List<PathVertex> = createPathVertexList(context.style, mapPoints)
            MappedPolyline(vertexList, shape.arrowsEnable, shape.signsImageId)

        }

        // Result order is body, then border if present, then the arrows layer if the style has
        // one, then the sign layers.
        return listOf(
            createPolylineShapes(context, mappedShapes),
            listOfNotNull(
                createArrowsShape(context, mappedShapes)
            ),
            createSignsShapes(context, mappedShapes)
        ).flatten()
    }

    private fun createPolylineShapes(
        context: ProcessContext<PolylineStyle>,
        mappedShapes: List<MappedPolyline>
    ): List<ShapeData> {

        // A texture replaces the solid color and turns off the border.
        val hasTexture = context.style.textureImageId != null;

        // All polylines of this style are merged into one triangle-strip outline dataset, so the
        // body is a single ShapeData however many shapes there are.
        val outlineData = mappedShapes.map(MappedPolyline::vertexList).map(::createOutline)
        val dataSet = OutlineDataSet.concatAll(outlineData).toVertexData(
            !hasTexture, true, context.lifetime
        )

        val hasBorder = !hasTexture && context.style.borderWidth.sign != 0
        // With a border, the body is width minus twice borderWidth, floored at zero. For example,
        // width 10 and border 2 give 6, and the full width becomes the border layer's width.
        val bodyWidth = if (hasBorder) context.style.getBodyWidth() else context.style.width

        // The border is dropped when it would be less than half a unit wider than the body.
        fun getBorderMinWidth() = object : ISize {
            override fun at(scale: Double): Double {
                val bodyWidthAtScale = bodyWidth.at(scale);
                val borderWidthAtScale = context.style.width.at(scale)

                // Example: a body of 9.8 against a width of 10 returns 0.0, while a body of 6
                // against a width of 10 returns 10.
                return if (borderWidthAtScale - bodyWidthAtScale < 0.5) 0.0 else borderWidthAtScale
            }
        }

        val borderWidth = if (hasBorder) getBorderMinWidth() else context.style.width

        val polylineColor = if (hasTexture) null else context.style.color

        val screening = fixedScreening(dataSet)

        val uniformUpdate = object : UniformUpdate {
            override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
                val scale = screen.scale

                uniforms.isOnGround = true;
                uniforms.color = polylineColor;
                // Recomputed on every update from the current screen scale, so the drawn width
                // follows zoom.
                uniforms.offsetScale = bodyWidth.at(scale)

                if (hasTexture) {
                    // S tracks the scale directly, and T is the style's texture length at that
                    // scale.
                    uniforms.textureSizeS = scale
                    uniforms.textureSizeT = context.style.textureLength.at(scale)
                }
            }
        }

        return listOfNotNull(
            ShapeData(
                StyleFilteringData(context.style, context.floor), scalingShapeRenderData(
                    uniformUpdate,
                    if (!hasTexture) null else {
                        // Non-null here because this branch runs only when hasTexture is true.
                        context.shapeTexture(imageId = context.style.textureImageId!!);
                    },
                    screening,
                    context.style
                )
            ),
            if (!hasBorder) null else {
                // The border layer reuses the body's vertex data and differs only in z index,
                // color and width.
                ShapeData(
                    StyleFilteringData(context.style, context.floor, context.style.borderZIndex),
                    scalingShapeRenderData(
                        object : UniformUpdate {
                            override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
                                val scale = screen.scale

                                uniforms.isOnGround = true;
                                uniforms.color = context.style.borderColor;
                                uniforms.offsetScale = borderWidth.at(scale)
                            }
                        },
                        null,
                        fixedScreening(dataSet),
                        { "border of ${context.style}" }
                    )
                )
            }
        )
    }

    private fun createArrowsShape(
        context: ProcessContext<PolylineStyle>,
        shapes: Collection<MappedPolyline>
    ): ShapeData? {
        val arrowsMarker = context.style.arrowsMarker
        // No arrows marker means no arrows layer, but a marker without an imageId throws instead.
        // Only shapes with arrowsEnable are passed, and the layer is still built when none
        // qualify.
        return if (arrowsMarker == null)
            null
        else
            createPolylineMarkerShape(
                context,
                arrowsMarker,
                arrowsMarker.imageId ?: throw RuntimeException("Missing imageId in arrows marker"),
                shapes.filter { it.arrowsEnable }
            )
    }

    private fun createSignsShapes(
        context: ProcessContext<PolylineStyle>,
        mappedShapes: Collection<MappedPolyline>
    ): List<ShapeData> {
        val signsMarker = context.style.signsMarker
        return if (signsMarker == null)
            emptyList()
        else
            mappedShapes.groupBy(MappedPolyline::signsImageId)
                .map { (markerImageId, shapes) ->
                    if (markerImageId == null)
                        null
                    else
                        createPolylineMarkerShape(
                            context,
                            signsMarker,
                            markerImageId,
                            shapes
                        )
                }
                .filterNotNull()
    }

    private fun createPolylineMarkerShape(
        context: ProcessContext<PolylineStyle>,
        polylineMarker: PolylineStyle.PolylineMarker,
        imageId: String,
        shapes: Collection<MappedPolyline>
    ): ShapeData {

        val update = object : UniformUpdate {
            override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
                uniforms.isOnGround = true

            }
        }

        // Markers sit one z level above the line and use the marker's own zoom range rather than
        // the style's.
        val filteringData = SimpleFilteringData(
            zIndex = context.style.getMarkerZIndex(),
            minZoomLevel = polylineMarker.minZoomLevel.toZoomLevel(),
            maxZoomLevel = polylineMarker.maxZoomLevel.toZoomLevel(),
            floor = context.floor
        )

        val texture = context.shapeTexture(imageId)

        // Callers pass only the shapes that should carry this marker.
        val positions = shapes
            .map { it.vertexList.map(PathVertex::position) }

        // The marker stride is passed as a fixed Size, together with the texture, image bounds and
        // one position list per polyline.
        return createFragmentsShape(
            FragmentsShapeParams(
                filteringData,
                update,
                Size.fixed(polylineMarker.stride),
                texture,
                polylineMarker.imageBounds,
                positions,
                "generated for polyline markers"
            ),
            context.lifetime
        )
    }

    private fun PolylineStyle.PolylineMarker.toMarkerStyle(textureId: String, zIndex: Int) =
        MarkerStyle.build {
            markerDrawingType = DrawingType.OnGroundUnscaled
            imageId = textureId
            imageBounds = this@toMarkerStyle.imageBounds
            this.zIndex = zIndex
            this.minZoomLevel = this@toMarkerStyle.minZoomLevel
            this.maxZoomLevel = this@toMarkerStyle.maxZoomLevel
        }

    private fun createOutline(vertexList: List<PathVertex>): OutlineDataSet {
        // Each path vertex expands into its raw vertices, concatenated in path order to form the
        // strip.
        return OutlineDataSet(vertexList.flatMap { it.toRawVertices().toList() }, null, GL_TRIANGLE_STRIP)
    }

    private fun createPathVertexList(style: PolylineStyle, mapPoints: List<Point>) =
        triangulate(mapPoints, style)

    /**
     * Public entry point for extrusion; createPathVertexList only delegates here.
     */
    fun triangulate(mapPoints: List<Point>, style: PolylineStyle): List<PathVertex> =
        ExtrusionStrategies.SIMPLE
            .invoke(mapPoints, style)
            .map { it.toPathVertex() }

    /**
     * Per-shape result of projection and extrusion, shared by the body, arrows and signs builders.
     */
    private data class MappedPolyline(
        val vertexList: List<PathVertex>,
        val arrowsEnable: Boolean,
        val signsImageId: String?
    )
}
