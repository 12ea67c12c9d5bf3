/*
 * A LatLng with an accuracy value and an altitude that defaults to 0.0.
 */
package il.co.jaldaza.navigation.data

interface AccuracyLocation : LatLng {
    override val lat: Double
    override val lng: Double

    val alt: Double
        get() = 0.0

    val accuracy: Double

    val location get() = NavLocation(lat, lng)
}
