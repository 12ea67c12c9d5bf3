package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle

/**
 * ShapesProcessor that is capable of processing certain styles.
 */
interface StyleShapeProcessor {

    /**
     * Returns if this class is capable of processing this style.
     */
    fun isProcessable(style: MapStyle): Boolean

    /**
     * Process the shapes that have a style that this processor is capable of processing.
     */
    fun process(
        context: ProcessContext<*>,
        shapes: Collection<MapShape>,
    ): List<ShapeData>

}
