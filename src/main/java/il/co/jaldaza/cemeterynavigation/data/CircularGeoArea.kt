/*
 * Circle-shaped GeoArea built from a center and a radius, measured with NavLocation.distanceTo,
 * and it serves as its own circle.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

data class CircularGeoArea(
    val circleCenter: NavLocation,
    val circleRadius: Double
) : GeoArea {

    override val circle: CircularGeoArea
        get() = this

    override fun contains(location: NavLocation): Boolean =
        location.distanceTo(circleCenter) <= circleRadius

    override fun metersFrom(location: NavLocation): Double {
        val distance = location.distanceTo(circleCenter)
        // Any point inside the circle reports 0. For example, radius 50 and distance 80 gives 30,
        // and a point exactly on the edge also gives 0.
        return if (distance < circleRadius) 0.0 else distance - circleRadius
    }
}
