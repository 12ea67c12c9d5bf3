/*
 * Stores GL buffers, counts, draw mode, attribute pointers and bounds as fixed values implementing
 * VertexData2. Also provides an empty instance that uses a fixed GL reference to 0, zero counts
 * and GL_TRIANGLES.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_TRIANGLES

import il.co.jaldaza.map.geometry.PositionsBounds

/**
 * Every property comes straight from the constructor; the element buffer, the pointers and both
 * bounds may be null.
 */
internal class SimpleVertexData2(
    override val vertexBuffer: GLRef<Int>,
    override val elementsBuffer: GLRef<Int>?,
    override val elementsCount: Int,
    override val vertexCount: Int,
    override val glDrawMode: Int,
    override val positionPointer: VertexAttributePointer?,
    override val offsetPointer: VertexAttributePointer?,
    override val texturePointer: VertexAttributePointer?,
    override val textureBounds: PositionsBounds?,
    override val positionsBounds: PositionsBounds?,
) : VertexData2

/**
 * Vertex data with no vertices: drawing it draws nothing.
 */
internal val emptyVertexData2: VertexData2 = SimpleVertexData2(
    fixedGLRef(0), null, 0, 0, GL_TRIANGLES, null, null, null, null, null
)
