/*
 * Represents a place given either as a navigation location with its place name or as an address
 * string.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

sealed class ExternalPlace {
    data class Location(
        val location: NavLocation,
        val placeName: String,
    ) : ExternalPlace()

    data class Address(val address: String) : ExternalPlace()
}
