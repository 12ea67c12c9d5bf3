/*
 * Pairs a point with an angle, which defaults to zero.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.geometry.Point

data class DirectedPoint(val position: Point, val angle: Float = 0f)
