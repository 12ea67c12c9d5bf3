/*
 * Holds one vertex's position, offset and texture coordinates, each optional and null by default.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.geometry.FloatPoint
import il.co.jaldaza.map.geometry.Point

data class RawVertex(
    val position: Point? = null,
    val offset: FloatPoint? = null,
    val textureCoordinates: FloatPoint? = null
)
