/*
 * Packs per-vertex attributes into one interleaved float array for a fixed vertex count. Callers
 * register batches before build, and each batch writes its floats per vertex through a Writer.
 * build then fills vertex 0 from every batch in registration order, then vertex 1, and so on. Each
 * batch returns a lazy attribute pointer whose stride exists only after build sets finalStride, so
 * it must be read after build.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES20.GL_FLOAT

class VertexBufferBuilder(private val verticesCount: Int) {

    interface Writer {
        fun append(value: Float)
    }

    private val batches = ArrayList<Batch>()
    private var built = false
    private var finalStride = -1

    /**
     * Reading this before build has set finalStride throws IllegalStateException.
     */
    private val stride get() = finalStride.takeUnless { it == -1 } ?: error("finalStride has not been initialized")

    fun batch(count: Int, type: Int, write: Writer.(index: Int) -> Unit): Lazy<VertexAttributePointer> =
        batch(count, type, WriterFunction ( write) )

    private fun batch(count: Int, type: Int, write: WriterFunction): Lazy<VertexAttributePointer> {
        check(!built) { "already built." }

        // The byte offset of the new batch is the byte size of all earlier batches: after one
        // 2-float batch it is 8.
        val stride = currentStride
        val batch = Batch(count, type, write)
        batches.add(batch)

        return lazy {
            VertexAttributePointer(count, type, normalized = false, stride = this.stride, offset = stride)
        }
    }

    fun build(): FloatArray {
        finalStride = currentStride
        // Stride is in bytes, so dividing by 4 gives floats: 10 vertices with a 16-byte stride
        // give 40 floats.
        val bufferLength = verticesCount * stride / 4

        val array = FloatArray(bufferLength)
        val writer = object : Writer {
            var index = 0
            override fun append(value: Float) {
                array[index] = value
                index += 1
            }
        }

        repeat(verticesCount) { index ->
            batches.forEach { batch ->
                val startIndex = writer.index
                batch.write(writer, index)
                // A batch that appends more or fewer than floatSize values makes require throw
                // IllegalArgumentException.
                require(writer.index == startIndex + batch.floatSize) {
                    "wrong writing count. expected ${batch.floatSize} but written ${writer.index - startIndex}."
                }
            }
        }

        built = true
        check(bufferLength == writer.index) { "unexpected error: array is not filled." }
        return array
    }
    private val currentStride get() = batches.sumBy { it.floatSize * 4 }

    private class Batch(val count: Int, val type: Int, val write: WriterFunction) {
        /**
         * Only GL_FLOAT is accepted, and any other type throws as soon as the batch is created.
         */
        val floatSize = count * lengthOfType(type)
        private fun lengthOfType(type: Int) = when (type) {
            GL_FLOAT -> 1
            else -> throw IllegalArgumentException("only GL_FLOAT is supported.")
        }
    }

    fun interface WriterFunction {
        operator fun invoke(writer: Writer, index: Int)
    }
}
