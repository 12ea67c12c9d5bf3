package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.gl.ShapeFilteringData
import il.co.jaldaza.map.gl.ShapeTexture
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.shapes.ISize

/**
 * Inputs for a shape built by repeating an image outline along paths, rebuilt per zoom level.
 */
data class FragmentsShapeParams(
    val filteringData: ShapeFilteringData,
    val uniformData: UniformUpdate,
    val stride: ISize,
    val textureParams: ShapeTexture?,
    /**
     * Bounds of the image that is outlined at each point along [paths]
     */
    val imageBounds: Rectangle,
    /**
     * original paths that are split into directed points, each of which gets an outline of [imageBounds]
     */
    val paths: List<List<Point>>,
    val description: Any? = null,
)
