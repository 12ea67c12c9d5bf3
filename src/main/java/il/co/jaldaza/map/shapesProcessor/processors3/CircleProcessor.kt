/*
 * Turns each circle in a group into its own ShapeData. Each one gets floor filtering data and a
 * fixed screening built from a 2 by 2 bounds outline. It also gets a scaling projection whose
 * uniform update fills color, border and clipping offsets from a builder, then places the circle
 * at its x and y.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.gl.MutableShapeRenderData
import il.co.jaldaza.map.gl.ScalarDataBuilder
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.gl.ShapeUpdateScreen
import il.co.jaldaza.map.gl.StyleFilteringData
import il.co.jaldaza.map.gl.UniformUpdate
import il.co.jaldaza.map.gl.fixedScreening
import il.co.jaldaza.map.gl.scalingShapeRenderData
import il.co.jaldaza.map.gl.updateBy
import il.co.jaldaza.map.shapes.CircleShape
import il.co.jaldaza.map.shapes.CircleStyle
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.Size

class CircleProcessor : StyleShapeProcessor {
	override fun isProcessable(style: MapStyle): Boolean {
		return style is CircleStyle
	}

	@Suppress("UNCHECKED_CAST")
	override fun process(context: ProcessContext<*>, shapes: Collection<MapShape>): List<ShapeData> {

		// The unchecked cast relies on isProcessable accepting only CircleStyle; each shape is
		// likewise cast to CircleShape and throws if it is another kind.
		context as ProcessContext<CircleStyle>
		val style   = context.style
		if (shapes.isEmpty()){
			return emptyList()
		}

		// Every shape of the group is rendered
		return shapes.map { mapShape ->
		val shape   = mapShape as CircleShape
		val data    = StyleFilteringData(style, context.floor)
		// The outline and its vertex data are rebuilt for every shape and tied to the context's
		// lifetime.
		val screening = fixedScreening(createBoundsOutline(null, Rectangle.ofSize(2.0, 2.0)).toVertexData(true, lifetime = context.lifetime))
		val builder = ScalarDataBuilder(style, style.color)
		builder.offsetSize      = shape.radiusSize
		builder.color2          = shape.style.borderColor
		// The second color's offset comes from bodyWidth of the radius and the fixed border width,
		// so the border is drawn outside the body.
		builder.offsetColor2    = bodyWidth(shape.radiusSize, Size.fixed(style.borderWidth))
		builder.offsetClipping  = shape.radiusSize
		val projection = scalingShapeRenderData(
			object : UniformUpdate {
				override fun applyTo(uniforms: MutableShapeRenderData, screen: ShapeUpdateScreen) {
					// Position is assigned after updateBy, so the shape's own x and y are the
					// final values.
					uniforms.updateBy(builder, screen)
					uniforms.positionX   = shape.x
					uniforms.positionY   = shape.y
				}
			}, null, screening)
		ShapeData(data, projection)
		}
	}
}
