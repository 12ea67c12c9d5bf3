/*
 * Passes coordinates through unchanged. It writes longitude as x at offset and latitude as y at
 * offset + 1 of the caller's array and returns that array, and it returns the radius in meters as
 * is.
 */
package il.co.jaldaza.map

object IdentityMapProjection : MapProjection {

    override fun locationToMap(
        lat: Double,
        lng: Double,
        array: DoubleArray,
        offset: Int,
    ): DoubleArray = array.also {
        it[offset + 0] = lng
        it[offset + 1] = lat
    }

    override fun mapToLocation(
        x: Double,
        y: Double,
        array: DoubleArray,
        offset: Int,
    ): DoubleArray = array.also {
        it[offset + 0] = y
        it[offset + 1] = x
    }

    override fun radiusOnMap(
        meters: Double,
        lat: Double,
        lng: Double,
        array: DoubleArray,
    ): Double = meters

}
