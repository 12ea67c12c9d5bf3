/*
 * Describes drawable vertex data: buffer references, counts, draw mode, and the attribute pointers
 * and bounds, which are null when that attribute is absent.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.geometry.PositionsBounds

interface VertexData2 {
    val vertexBuffer: GLRef<Int>
    val elementsBuffer: GLRef<Int>?
    val elementsCount: Int
    val vertexCount: Int
    val glDrawMode: Int
    val positionPointer: VertexAttributePointer?
    val offsetPointer: VertexAttributePointer?
    val texturePointer: VertexAttributePointer?
    val positionsBounds: PositionsBounds?
    val textureBounds: PositionsBounds?
}
