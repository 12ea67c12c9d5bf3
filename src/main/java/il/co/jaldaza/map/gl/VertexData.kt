/*
 * Exposes cacheable vertex data as a raw float array.
 */
package il.co.jaldaza.map.gl

interface VertexData : CacheableData {
    val vertexArray: FloatArray
}
