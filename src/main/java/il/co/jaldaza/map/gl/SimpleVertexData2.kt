package il.co.jaldaza.map.gl

import il.co.jaldaza.map.geometry.PositionsBounds

/**
 * Immutable description of the GL buffers; elementsBuffer null means drawing without indices.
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
