/*
 * Shared helpers for marker-like shapes. createBoundsOutline builds a textured quad that can be
 * rotated. getOpacityFactor dims styles bound to another floor. markerLikeShapeData wraps such a
 * quad, a texture and a fixed position into a ShapeData.
 */
@file:JvmName("MarkerProcessorKt")

package il.co.jaldaza.map.shapesProcessor.processors3

import android.opengl.GLES20.GL_TRIANGLES
import il.co.jaldaza.geo.math.toRadians
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.geometry.FloatPoint
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.geometry.toFloatRectangle
import il.co.jaldaza.map.gl.MutableShapeRenderData
import il.co.jaldaza.map.gl.OutlineDataSet
import il.co.jaldaza.map.gl.RawVertex
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeTexture
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.gl.TextureParams
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.view.IntersectionArea
import il.co.jaldaza.map.noFloor
import kotlin.math.cos
import kotlin.math.sin

internal fun createBoundsOutline(
    position: Point?,
    relativeBounds: Rectangle,
    rotation: Float = 0f
) : OutlineDataSet {
    // Rotation is converted from degrees, and each corner offset is rotated about the anchor by
    // the 2D rotation matrix; for example, 90 degrees gives cos 0 and sin 1, so the corner (1, 0)
    // moves to (0, 1).
    val rotationRad = rotation.toRadians()
    val cos = cos(rotationRad).toFloat()
    val sin = sin(rotationRad).toFloat()
    class Rotator(private val cos: Float, private val sin: Float) {
        operator fun invoke(x: Float, y: Float): FloatPoint =
            FloatPoint(cos * x - sin * y, sin * x + cos * y)
    }
    val rotated = Rotator(cos, sin)

    val floatBounds = relativeBounds.toFloatRectangle()
    // position is the anchor shared by all four vertices; when it is null the offsets stay
    // relative and callers supply the position through uniforms.
    fun boundsVertex(x: Float, y: Float, ux: Float, uy: Float) =
        RawVertex(position, rotated(x, y), FloatPoint(ux, uy))

    // Texture coordinates run from (0,0) at the top-left corner to (1,1) at the bottom-right
    // corner of the bounds.
    val topLeft = boundsVertex(floatBounds.left, floatBounds.top, 0f, 0f)
    val topRight = boundsVertex(floatBounds.right, floatBounds.top, 1f, 0f)
    val bottomRight = boundsVertex(floatBounds.right, floatBounds.bottom, 1f, 1f)
    val bottomLeft = boundsVertex(floatBounds.left, floatBounds.bottom, 0f, 1f)

    // Indices 0,1,2 and 2,3,0 split the quad into two triangles, top-left, top-right, bottom-right
    // and bottom-right, bottom-left, top-left, which share the diagonal.
    return OutlineDataSet(
        listOf(topLeft, topRight, bottomRight, bottomLeft),
        shortArrayOf(0, 1, 2, 2, 3, 0),
        glDrawMode = GL_TRIANGLES
    )
}

internal fun getOpacityFactor(
    screen: ShapeUpdateScreen,
    style: MapStyle
): Double =
    if (!style.dynamicFloor.equal(noFloor) && !style.dynamicFloor.equal(screen.floor))
        style.dynamicFloorOpacity
    else 1.0

internal fun markerLikeShapeData(
    context: ProcessContext<MapStyle>,
    position: Point,
    relativeBounds: Rectangle,
    textureParams: TextureParams,
    intersectionArea: IntersectionArea? = null
): ShapeData {
    // The quad and texture are built once here; applyTo only copies them and the fixed position
    // into the uniforms on each update, and it sets no rotation or opacity.
    val vertexData = createBoundsOutline(
        position = null,
        relativeBounds = relativeBounds
    ).toVertexData(lifetime = context.lifetime)
    val shapeTexture: ShapeTexture = context.shapeTexture(textureParams)

    val scalarData: UniformUpdate = object : UniformUpdate {
        override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
            uniforms.isOnGround = context.style.drawingType.isOnGround()
            uniforms.vertexData = vertexData
            uniforms.shapeTexture = shapeTexture
            uniforms.positionX = position.x
            uniforms.positionY = position.y
        }

    }

    return ShapeData(
        StyleFilteringData(context.style, context.floor),
        scalingShapeRenderData(
            scalarData,
            description = context.style
        ),
        intersectionArea
    )
}
