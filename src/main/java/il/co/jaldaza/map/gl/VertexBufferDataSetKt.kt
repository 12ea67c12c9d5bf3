/*
 * Appends a point to a vertex writer as two floats, x then y.
 */
@file:JvmName("VertexBufferDataSetKt")

package il.co.jaldaza.map.gl

import il.co.jaldaza.map.geometry.FloatPoint

internal fun VertexBufferBuilder.Writer.append(point: FloatPoint) {
    append(point.x)
    append(point.y)
}
