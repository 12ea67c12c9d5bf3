/*
 * Turns text shapes into marker-like shape data. For each shape it builds text bitmap parameters,
 * projects the location to a map point and measures the text bounds. These go to
 * markerLikeShapeData with a text texture request and an intersection click area. Styles are
 * filtered with a TextStyle check, but process casts each shape to TextShape and throws on any
 * other shape.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.TextBitmapFactory
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.TextureParams
import il.co.jaldaza.map.projections.locationToMapPoint
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.TextShape
import il.co.jaldaza.map.shapes.TextStyle
import il.co.jaldaza.map.shapesProcessor.ClickAreas

/**
 * Processes [TextShape]s as marker-like textured shapes.
 */
class TextProcessor(
    private val mapProjection: MapProjection,
    private val textBitmapFactory: TextBitmapFactory,
) : StyleShapeProcessor {

    override fun isProcessable(style: MapStyle): Boolean {
        return style is TextStyle
    }

    /**
     * The output has one ShapeData per input shape, in iteration order, and an empty collection
     * yields an empty list.
     */
    override fun process(
        context: ProcessContext<*>,
        shapes: Collection<MapShape>,
    ) = shapes.map { value ->
        value as TextShape

        val textParams = TextBitmapFactory.Parameters(
            value.content,
            value.style,
            value.width,
        )
        val position = mapProjection.locationToMapPoint(value.location)
        val size = textBitmapFactory.measureTextBounds(
            textParams
        )

        // The same position and measured size feed both the drawn shape and its click area, so
        // clicks follow the measured text bounds.
        markerLikeShapeData(
            context,
            position,
            size,
            TextureParams.Text(textParams),
            ClickAreas.newIntersectionArea(position, size),
        )
    }

}
