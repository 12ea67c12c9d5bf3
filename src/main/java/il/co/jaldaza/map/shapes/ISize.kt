/*
 * Gives a size value for a given map scale.
 */
package il.co.jaldaza.map.shapes

interface ISize {
	fun at(scale: Double): Double
}
