package il.co.jaldaza.navigation.data

/**
 * A point on a route implies a location, distance and heading point.
 * This value might be fractal (making it a Double) to specify a fraction between two points, or rather a location in Route.pointsLocations.
 */
typealias RoutePoint = Double

private val RoutePointZero: RoutePoint = RoutePoint(0.0)

@get:Suppress("NonObjectPropertyNaming")// make the API looks like a get-property
val Double.Companion.zero: RoutePoint get() = RoutePointZero

/**
 * The integer part is a point index and the fraction is the way toward the next point, so 2.25 is
 * a quarter past point 2.
 */
fun RoutePoint(value: Double): RoutePoint = value

fun RoutePoint(value: Int): RoutePoint = value.toDouble()

val RoutePoint.fracPoint: Double get() = this
