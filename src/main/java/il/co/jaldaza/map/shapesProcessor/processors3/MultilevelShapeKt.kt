/*
 * Builds a ShapeData whose vertex data depends on zoom. Each screen's scale is mapped to a
 * ZoomLevel, and the vertices for that level are built once by createShapeFor and then cached for
 * later screens at the same level.
 */
@file:JvmName("MultilevelShapeKt")

package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.gl.Screening
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeFilteringData
import il.co.jaldaza.map.gl.ShapeTexture
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.gl.VertexData2
import il.co.jaldaza.map.gl.emptyVertexData2
import il.co.jaldaza.map.gl.scalingShapeRenderData

fun MultilevelShape(
    scalarData: UniformUpdate,
    filteringData: ShapeFilteringData,
    createShapeFor: (ZoomLevel) -> VertexData2?,
    texture: ShapeTexture?,
    description: Any? = null
): ShapeData =
    ShapeData(
        filteringData,
        scalingShapeRenderData(
            uniforms = scalarData,
            textureRef = texture,
            vertexData = object : Screening<VertexData2> {
                private val map = HashMap<ZoomLevel, VertexData2>()

                override fun forScreen(screen: ShapeUpdateScreen): VertexData2 {
                    val localScale = screen.scale
                    val level = ZoomLevel.beforeScale(localScale)
                    // A null result or an exception is cached as emptyVertexData2, so a failing
                    // level draws nothing and is not retried.
                    return map.getOrPutNullable(level) {
                        try { createShapeFor(level) ?: emptyVertexData2
                        } catch(e: Exception) {
                            println("Error during getVerticesForScale(): $e")
                            emptyVertexData2
                        }
                    }
                }
            },
            description = description
        )
    )

/**
 * Checks containsKey instead of doing a null lookup, so a stored value is returned even when it is
 * null, and the default is computed only for absent keys.
 */
private inline fun <K, V> MutableMap<K, V>.getOrPutNullable(key: K, getDefault: () -> V): V =
    if (containsKey(key))
        getValue(key)
    else getDefault().also { put(key, it) }
