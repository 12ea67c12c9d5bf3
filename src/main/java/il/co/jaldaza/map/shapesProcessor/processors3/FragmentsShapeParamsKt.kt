/*
 * Builds a shape whose vertex data is computed separately for each zoom level. Each path is split
 * into directed points spaced by the stride at that level's scale. Each point gets an outline of
 * the image bounds, and all outlines are concatenated into one vertex set.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.gl.Lifetime
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.OutlineDataSet

fun createFragmentsShape(params: FragmentsShapeParams, lifetime: Lifetime): ShapeData {
    return MultilevelShape(
        params.uniformData,
        params.filteringData,
        { zoomLevel ->
            val scale = zoomLevel.toScale()
            val stride = params.stride.at(scale)
            params.paths
                .asSequence()
                .flatMap { splitPathOnScaleDirected(it.asSequence(), stride = stride, scale = scale) }
                .take(10001)
                .toList().also { require(it.size <= 10_000) { "more than 10000 circle positions in level ${zoomLevel.toInt()}" } }
                .map { (point, direction) -> createBoundsOutline(point, params.imageBounds, direction) }
                .let { OutlineDataSet.concatAll(it) }
                .toVertexData(params.textureParams == null, lifetime = lifetime)
        },
        params.textureParams,
        params.description ?: { "Shape of $params" }
    )
}
