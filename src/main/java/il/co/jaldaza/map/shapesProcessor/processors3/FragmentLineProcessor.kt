/*
 * Renders all polylines of a group whose style defines fragments as a single ShapeData. Each
 * shape's locations are mapped through the map projection into a path. All the paths go together
 * to createFragmentsShape, along with the fragment stride and a 1 by 1 rectangle. On every screen
 * update, the uniforms are sized for the current scale.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.geometry.Point
import il.co.jaldaza.map.gl.MutableShapeRenderData
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.projections.map
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.PolylineStyle

class FragmentLineProcessor(private val mapProjection: MapProjection) : StyleShapeProcessor{
	override fun isProcessable(style: MapStyle): Boolean {
		return style is PolylineStyle && style.fragments != null
	}

	override fun process(context: ProcessContext<*>, shapes: Collection<MapShape>) : List<ShapeData> {
		context    as ProcessContext<PolylineStyle>
		// This guard mirrors isProcessable, so the fragments!! below cannot fail for an accepted
		// style.
		if (context.style.fragments == null) throw IllegalArgumentException("cannot process PolylineStyle with no fragments.")

		val paths = shapes.map {
			it as PolylineShape
			it.locations.map(mapProjection)
		}

		// The whole group becomes one ShapeData, unlike the one-per-shape output of the circle
		// processor.
		return listOf(shape(context, paths))
	}

	private fun shape(context: ProcessContext<PolylineStyle>, paths: List<List<Point>>): ShapeData {
			val uniformProjection = object : UniformUpdate {
			override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
				val scale = screen.scale
				uniforms.isOnGround    = true
				uniforms.color        = context.style.color
				uniforms.color2       = context.style.borderColor
				uniforms.offsetScale  = context.style.width.at(scale)
				// Half the body width marks where the border color starts; a body width of 6 at
				// this scale gives 3.
				uniforms.offsetStopColor1 = context.style.getBodyWidth().at(scale) / 2.0
				// This reads offsetScale from two lines above, so the order matters: a width of 8
				// gives a clipping stop of 4.
				uniforms.offsetStopClipping = uniforms.offsetScale / 2
			}
		}
		val data = StyleFilteringData(context.style, context.floor)
		return createFragmentsShape(FragmentsShapeParams(data, uniformProjection, context.style.fragments!!.stride, null, Rectangle.ofSize(1.0, 1.0), paths), context.lifetime)
	}
}
