/*
 * Converts points between map and view coordinates, writing both components into a given array at
 * offset.
 */
package il.co.jaldaza.map.view

interface MapViewProjection {
    fun mapToView(mapX: Double, mapY: Double, array: FloatArray = FloatArray(2), offset: Int = 0): FloatArray
    fun viewToMap(viewX: Float, viewY: Float, array: DoubleArray = DoubleArray(2), offset: Int = 0): DoubleArray
}
