/*
 * Map rectangle given by its southwest and northeast NavLocation corners.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

data class JaldazaMapboxBounds(
    val southwest: NavLocation,
    val northeast: NavLocation
)
