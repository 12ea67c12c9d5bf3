/*
 * Map model contract that exposes its shapes factory.
 */
package il.co.jaldaza.map

interface MapModel {
    val shapesFactory: ShapesFactory
}
