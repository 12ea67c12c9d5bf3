/*
 * Turns raw vertices into one interleaved float buffer plus attribute pointers. Positions, then
 * textures, then offsets are each added as a 2-float batch only when some vertex has them.
 * Positions, and textures when relativeTexture is set, are stored relative to their bounds, and
 * those bounds are kept. toVertexData then wraps the array, and an optional elements array, as
 * buffer resources tied to a Lifetime.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_FLOAT
import il.co.jaldaza.map.geometry.FloatPoint
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.geometry.PositionsBounds
import il.co.jaldaza.map.geometry.RelativePositions
import il.co.jaldaza.map.geometry.toDoublePoint

class VertexBufferDataSet private constructor(
    private val vertexArray: FloatArray,
    private val vertexCount: Int,
    private val positionsBounds: PositionsBounds?,
    private val positionPointer: VertexAttributePointer?,
    private val offsetPointer: VertexAttributePointer?,
    private val textureBounds: PositionsBounds?,
    private val texturePointer: VertexAttributePointer?,

    private val rawVerticesForDebug: List<RawVertex>
) {
    fun toVertexData(
        glDrawMode: Int,
        elementsArray: ShortArray?,
        lifetime: Lifetime
    ): VertexData2 {
        val vb = bufferResource(vertexArray).ref(lifetime)
        // With no elements array there is no elements buffer, and elementsCount becomes 0.
        val eb = elementsArray?.let { bufferResource(it) }?.ref(lifetime)
        return SimpleVertexData2(
            vertexBuffer = vb,
            elementsBuffer = eb,
            elementsCount = elementsArray?.size ?: 0,
            vertexCount = vertexCount,
            glDrawMode = glDrawMode,
            positionPointer = positionPointer,
            offsetPointer = offsetPointer,
            texturePointer = texturePointer,
            textureBounds = textureBounds,
            positionsBounds = positionsBounds
        )
    }

    companion object {
        fun build(
            rawVertices: List<RawVertex>,
            skipTexture: Boolean,
            relativeTexture: Boolean
        ): VertexBufferDataSet {

            val vertexCount = rawVertices.size

            val builder = VertexBufferBuilder(vertexCount)
            val hasPositions = rawVertices.any { it.position != null }
            // Once any vertex has a position, vertices without one use Point.zero, so every vertex
            // writes exactly two floats.
            val relativePosition = if (hasPositions) RelativePositions(rawVertices.map { it.position ?: Point.zero }) else null
            val vertexPosition = if (relativePosition == null) lazyOf(null) else builder.batch(2, GL_FLOAT) { index ->
                append(relativePosition.relativePositions[index])
            }

            val hasTextures = !skipTexture && rawVertices.any { it.textureCoordinates != null }
            // Relative textures are built only when textures are present and relativeTexture is
            // true; otherwise raw coordinates are used, or none at all.
            val relativeTextures = if (hasTextures && relativeTexture) RelativePositions(rawVertices.map { it.textureCoordinates?.toDoublePoint() ?: Point.zero }) else null
            val textureCoordinates = when {
                relativeTextures != null -> builder.batch(2, GL_FLOAT) { index ->
                    append(relativeTextures.relativePositions[index])
                }
                // Missing texture coordinates are written as FloatPoint.zero, which keeps each
                // vertex the same size.
                hasTextures -> builder.batch(2, GL_FLOAT){ index ->
                    append(rawVertices[index].textureCoordinates ?: FloatPoint.zero)
                }
                else -> lazyOf(null)
            }

            val hasOffsets = rawVertices.any { it.offset != null }
            // When all three batches exist, the byte offsets are 0 for positions, 8 for textures
            // and 16 for offsets, with a 24-byte stride.
            val offsetPointer = if (hasOffsets) builder.batch(2, GL_FLOAT) { index ->
                append(rawVertices[index].offset ?: FloatPoint.zero)
            } else lazyOf(null)

            // Named arguments run in their written order, so builder.build() runs before any lazy
            // pointer's value is read, which needs finalStride.
            return VertexBufferDataSet(
                vertexArray = builder.build(),
                vertexCount = vertexCount,
                positionsBounds = relativePosition?.bounds,
                positionPointer = vertexPosition.value,
                textureBounds = relativeTextures?.bounds,
                texturePointer = textureCoordinates.value,
                offsetPointer = offsetPointer.value,
                rawVerticesForDebug = rawVertices
            )
        }
    }
}
