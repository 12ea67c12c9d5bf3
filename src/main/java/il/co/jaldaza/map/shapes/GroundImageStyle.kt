/*
 * A style for ground images. Its builder sets the drawing type to OnGround on build, replacing any
 * value set earlier.
 */
package il.co.jaldaza.map.shapes

class GroundImageStyle(
	builder: Builder
) : MapStyle(builder, "GroundImage") {
	class Builder : MapStyle.Builder(DrawingType.OnGround) {
		override fun build(): GroundImageStyle {
			drawingType = DrawingType.OnGround
			return GroundImageStyle(this)
		}
	}

	companion object {
		inline fun build(action: Builder.() -> Unit) = Builder().apply(action).build()
	}
}
