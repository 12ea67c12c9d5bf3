/*
 * Carries the floor and scale of the screen that shape data is computed for.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.Floor

interface ShapeUpdateScreen {
    val floor: Floor
    val scale: Double
}
