/*
 * Adds optional vertex data and an optional texture to a shape's uniform values.
 */
package il.co.jaldaza.map.gl

interface ShapeRenderData : ShapeUniformData {
    val vertexData: VertexData2?
    val shapeTexture: ShapeTexture?
}
