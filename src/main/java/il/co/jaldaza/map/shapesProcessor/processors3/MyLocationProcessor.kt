/*
 * Renders each my-location shape as its circle part followed by its dynamic marker part. Each part
 * goes to a CircleProcessor or a MarkerProcessor, with the context switched to that part's own
 * style.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.MyLocationShape
import il.co.jaldaza.map.shapes.MyLocationStyle

internal class MyLocationProcessor : StyleShapeProcessor {

    private val circleProcessor = CircleProcessor()
    /**
     * No projection is given, so this processor handles only shapes that are not MarkerShape; a
     * static marker would throw.
     */
    private val markerProcessor = MarkerProcessor(null)

    override fun isProcessable(style: MapStyle): Boolean =
        style is MyLocationStyle

    override fun process(
        context: ProcessContext<MapStyle>,
        shapes: Collection<MapShape>
    ): List<ShapeData> =
        ArrayList<ShapeData>().apply {
            shapes.forEach {
                // Every shape must be a MyLocationShape, and the results keep the input order.
                addAll(process(context, it as MyLocationShape))
            }
        }

    private fun process(
        context: ProcessContext<MapStyle>,
        shape: MyLocationShape
    ): List<ShapeData> {
        val circles = circleProcessor.process(
            context = context.withStyle(shape.circleShape.style as MapStyle),
            shapes = listOf(shape.circleShape)
        )
        val markers = markerProcessor.process(
            context = context.withStyle(shape.dynamicMarkerShape.style as MapStyle),
            shapes = listOf(shape.dynamicMarkerShape)
        )

        return circles + markers
    }
}
