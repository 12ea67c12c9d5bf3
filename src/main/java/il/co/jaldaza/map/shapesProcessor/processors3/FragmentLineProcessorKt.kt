/*
 * Divides an ISize by a number, applying the division at each zoom.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.shapes.ISize

private operator fun ISize.div(number: Double): ISize {
	val original = this
	return object : ISize{
		override fun at(zoom: Double): Double {
			return original.at(zoom) / number
		}
	}
}
