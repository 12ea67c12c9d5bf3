/*
 * Groups shapes by style and floor and hands each group to the first of the getProcessors3
 * processors that accepts its style, collecting the returned render data. If a group has no
 * processor or its processor throws, it adds no shapes. Instead, its failure goes into the error
 * list, so the other groups still complete.
 */
package il.co.jaldaza.map.shapesProcessor

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.TextBitmapFactory
import il.co.jaldaza.map.gl.Lifetime
import il.co.jaldaza.map.gl.TextureProvider
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapesProcessor.processors3.ProcessContext
import il.co.jaldaza.map.shapesProcessor.processors3.StyleShapeProcessor
import il.co.jaldaza.map.shapesProcessor.processors3.getProcessors3

class ShapeProcessor3(private val mapProjection: MapProjection,
    						  textBitmapFactory: TextBitmapFactory,
							  private val textureProvider: TextureProvider
) : ShapeProcessor {

	private val processors = getProcessors3(mapProjection, textBitmapFactory)

	override fun process(shapes: Collection<MapShape>, lifetime: Lifetime) : ShapeProcessor.ProcessResult {

		val errors = mutableListOf<Throwable>()
		// Shapes sharing a style and floor are processed together
		val groups = mutableMapOf<Pair<MapStyle, Int?>, MutableList<MapShape>>()
		for (shape in shapes) {
			groups.getOrPut(shape.style to shape.floor) { mutableListOf() }.add(shape)
		}

		val shapeData = groups.flatMap { (key, shapes) ->
			val (style, floor) = key
			try {
				// find picks the first match, so the order from getProcessors3 decides which
				// processor wins when several accept a style.
				val processor = processors.find { it.isProcessable(style) } ?: throw IllegalArgumentException("No support for processing shapes of $style.")
				processor.process(ProcessContext(style, Floor(floor), lifetime, textureProvider), shapes)
			}
			catch (error: Throwable){
				errors += RuntimeException("Failed to process shape of $style: ${error.message}", error)
				emptyList()
			}
		}

		val areas  = ClickAreas(mapProjection)
		// Clicks come from every input shape, including shapes whose group failed; shapes for
		// which newClickData returns null are dropped.
		val clicks = shapes.mapNotNull{  areas.newClickData(it) }
		return ShapeProcessor.ProcessResult(shapeData, clicks, errors)
	}
}
