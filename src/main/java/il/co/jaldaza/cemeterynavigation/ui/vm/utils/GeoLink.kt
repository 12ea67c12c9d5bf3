/*
 * Builds geo URIs for external navigation targets. A place target supplies its coordinates and a
 * display name through NavigationTexts. An address target has no location, so it always takes the
 * geo:0,0 form, with its address as the query.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.services.routing.ExternalNavigationAppRouting.Target
import il.co.jaldaza.navigation.data.NavLocation

fun NavigationTexts.placeName(target: Target): String? = when(target) {
    is Target.ofPlace   -> placeName(target.place)
    is Target.ofAddress -> target.address
}

fun Target.locationOrNull(): NavLocation? = when(this) {
    is Target.ofPlace   -> place?.location
    is Target.ofAddress -> null
}

fun getGeoLink(
    target: Target,
    texts: NavigationTexts,
): String = getGeoLink(
    location = target.locationOrNull(),
    placeName = texts.placeName(target),
)

/**
 * Builds a geo: URI for the location, or a place-name query when no location is known.
 */
private fun getGeoLink(
    location: NavLocation?,
    placeName: String?,
): String = buildString {
    // Latitude 31.5, longitude 35.2 and name X give geo:31.5,35.2?q=31.5,35.2(X). With no
    // location, X gives geo:0,0?q=X, and with neither value the result is just geo:0,0.
    if(location != null) {
        append("geo:")
        append(location.lat)
        append(',')
        append(location.lng)
        append("?q=")
        append(location.lat)
        append(',')
        append(location.lng)
        if(placeName != null) {
            append('(')
            append(placeName)
            append(')')
        }
    } else {
        append("geo:0,0")
        if(placeName != null) {
            append("?q=")
            append(placeName)
        }
    }
}
