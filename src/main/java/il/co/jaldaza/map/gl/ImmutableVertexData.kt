/*
 * Wraps a float vertex array as cacheable vertex data.
 */
package il.co.jaldaza.map.gl

internal class ImmutableVertexData(override val vertexArray: FloatArray) :
    AbstractCacheableData(),
    VertexData
