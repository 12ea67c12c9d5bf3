/*
 * Holds an outline's vertices, its optional 16-bit element indices and its GL draw mode, and
 * merges several such sets into one. The constructor rejects more vertices than a 16-bit index
 * reaches and any element outside the vertex list. concatAll requires one shared draw mode. It
 * joins triangle lists by shifting each set's indices, and joins strips by repeating each strip's
 * first and last entry. toVertexData hands the vertices, mode and elements to VertexBufferDataSet.
 */
package il.co.jaldaza.map.gl

import android.opengl.GLES30

class OutlineDataSet(
    private val rawVertices: List<RawVertex>,
    private val elements: ShortArray?,
    private val glDrawMode: Int,
) {
    /**
     * Without an element array the vertices are drawn in order, so their count is the number
     * drawn.
     */
    private val elementsCount: Int
        get() = elements?.size ?: rawVertices.size

    init {
        requireProperVerticesCount(rawVertices)
        if (elements != null) {
            // Element indices are read as unsigned through toIndex, so a Short of -1 counts as
            // 65535 and is checked as such.
            elements.forEachIndexed { index, shortIndex ->
                if (shortIndex.toIndex() !in rawVertices.indices) {
                    throw IllegalArgumentException("element is not in vertex indices. elements[$index] is $shortIndex, vertices count: ${rawVertices.size}")
                }
            }
        }
    }

    companion object {
        fun concatAll(dataSets: List<OutlineDataSet>): OutlineDataSet {
            if (dataSets.isEmpty()) {
                throw IllegalArgumentException("dataSets is empty.")
            }

            val glDrawMode = dataSets.first().glDrawMode
            if (!dataSets.all { it.glDrawMode == glDrawMode }) {
                throw IllegalArgumentException("All data sets must have the same glDrawMode.")
            }

            return when(glDrawMode) {
                GLES30.GL_TRIANGLE_STRIP -> concatTriangleStrip(dataSets)
                GLES30.GL_TRIANGLES -> concatTriangles(dataSets)
                else -> throw RuntimeException("glDrawMode (${glDrawMode}) is not supported.")
            }
        }

        private fun concatTriangles(dataSets: List<OutlineDataSet>): OutlineDataSet {
            val vertices = dataSets.flatMap { it.rawVertices }
            val elementsSize = dataSets.sumBy {
                val elementsCount = it.elementsCount
                elementsCount + 2
            }

            val elements = ShortArray(elementsSize)
            var elementsIndex = 0
            var previousDataSize = 0
            dataSets.forEach{ dataSet->
                val dataSetElements = dataSet.elements
                val dataSetVerticesCount = dataSet.rawVertices.size
                val dataSetElementsCount = dataSet.elementsCount
                if (dataSetElements != null) {
                    for (i in 0 until dataSetElementsCount) {
                        // Vertices are concatenated in set order, so each set's indices shift by
                        // the vertex count of the sets before it: if the first set has 4 vertices,
                        // the second set's element 0 becomes 4.
                        val element0 = dataSetElements[i].toIndex() + previousDataSize
                        elements[elementsIndex++] = toShortIndex(element0)
                    }
                } else {
                    // A set without elements draws its vertices in order, so its indices are 0
                    // until its count, shifted the same way.
                    for (i in 0 until dataSetElementsCount) {
                        elements[elementsIndex++] = toShortIndex(previousDataSize + i)
                    }
                }

                previousDataSize += dataSetVerticesCount
            }

            return OutlineDataSet(vertices, elements, GLES30.GL_TRIANGLES)
        }

        private fun concatTriangleStrip(dataSets: List<OutlineDataSet>): OutlineDataSet {
            val allElementsNull = dataSets.all { it.elements == null }
            return if (allElementsNull) {
                // Each strip gets two extra vertices: strips of 3 and 4 vertices give 5 + 6 = 11.
                val verticesSize = dataSets.sumBy {
                    it.rawVertices.size + 2
                }
                val vertices = ArrayList<RawVertex>(verticesSize)
                // Repeating the first and last vertex of each strip joins the strips with degenerate triangles.
                dataSets.forEach { dataSet->
                    val dataSetVertices = dataSet.rawVertices
                    vertices.add(dataSetVertices.first())
                    vertices.addAll(dataSetVertices)
                    vertices.add(dataSetVertices.last())
                }
                return OutlineDataSet(vertices, null, GLES30.GL_TRIANGLE_STRIP)
            } else {
                val vertices = dataSets.flatMap { it.rawVertices }
                // Checks the combined vertex count before any index is built.
                requireProperVerticesCount(vertices)
                val elementsSize = dataSets.sumBy {
                    it.elementsCount
                }
                // Running vertex offset. toShortIndex throws if an offset index exceeds 65535.
                var vertexOffset = 0
                val elements = ArrayList<Short>(elementsSize)
                dataSets.forEach { dataSet->
                    val dataSetElements = dataSet.getElementsOrIndices()
                    // Repeats the first and last index, shifted by vertexOffset, to form
                    // degenerate joins: a 3-vertex set without elements gives 0, 0, 1, 2, 2, and a
                    // following set with elements 0, 1, 2, 3 gives 3, 3, 4, 5, 6, 6.
                    elements.add(toShortIndex(dataSetElements.first().toIndex() + vertexOffset))
                    dataSetElements.forEach { elements.add(toShortIndex(it.toIndex() + vertexOffset)) }
                    elements.add(toShortIndex(dataSetElements.last().toIndex() + vertexOffset))
                    vertexOffset += dataSet.rawVertices.size
                }

                return OutlineDataSet(vertices, elements.toShortArray(), GLES30.GL_TRIANGLE_STRIP)
            }
        }
    }

    private fun getElementsOrIndices(): ShortArray {
        if (elements != null) {
            return elements
        }
        // The constructor already limits lastIndex to 65535, so toShortIndex cannot throw here.
        return ShortArray(rawVertices.size) { toShortIndex(it) }
    }

    fun toVertexData(
        skipTexture: Boolean = false,
        relativeTexture: Boolean = false,
        lifetime: Lifetime
    ): VertexData2 {
        // The element array passes through as it is, and is null when the set draws its vertices
        // in order.
        return VertexBufferDataSet.build(
            rawVertices,
            skipTexture = skipTexture,
            relativeTexture = relativeTexture
        )
            .toVertexData(
                glDrawMode,
                elementsArray = elements,
                lifetime
            )
    }
}

/**
 * This is the largest unsigned 16-bit value, and toIndex also uses it as a mask.
 */
private const val INDEX_MAX_VALUE = 65535

/**
 * Values from 32768 to 65535 become negative Shorts with the same bits: 40000 gives -25536, which
 * toIndex reads back as 40000.
 */
fun toShortIndex(value: Int): Short {
    if (value !in 0..INDEX_MAX_VALUE) {
        throw IllegalArgumentException("Cannot convert Int to Index. value: $value, Index range: ${0..INDEX_MAX_VALUE}")
    }
    return value.toShort()
}

/**
 * The unsigned 16-bit index a Short stands for, the reverse of toShortIndex.
 */
private fun Short.toIndex(): Int = toInt() and INDEX_MAX_VALUE

private fun requireProperVerticesCount(newVertices: List<RawVertex>) {
    // An empty list has lastIndex -1 and passes; up to 65536 vertices fit, since their indices run
    // 0..65535.
    if (newVertices.lastIndex > INDEX_MAX_VALUE) {
        throw IllegalArgumentException("Too much vertices. total vertices count: ${newVertices.size}, maximum allowed: $INDEX_MAX_VALUE")
    }
}
