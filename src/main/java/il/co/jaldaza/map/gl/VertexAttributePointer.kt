/*
 * Bundles the size, type, normalization, stride and offset of one vertex attribute.
 */
package il.co.jaldaza.map.gl

data class VertexAttributePointer(
    val size : Int, val type : Int, val normalized :Boolean, val stride : Int, val offset : Int
)
