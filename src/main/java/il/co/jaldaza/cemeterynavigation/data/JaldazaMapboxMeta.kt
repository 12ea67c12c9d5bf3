/*
 * Map configuration holding an optional style URL, optional overall bounds and a building list.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL

data class JaldazaMapboxMeta(
    val styleURL: AppURL?,
    val bounds: JaldazaMapboxBounds?,
    val buildings: List<JaldazaMapboxBuilding>
)
