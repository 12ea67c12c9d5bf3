/*
 * Building footprint with its floor range and optional zoom limits.
 */
package il.co.jaldaza.cemeterynavigation.data

data class JaldazaMapboxBuilding(
    val bounds: JaldazaMapboxBounds,
    val firstFloor: Int,
    val lastFloor: Int,
    val minZoom: Int? = null,
    val maxZoom: Int? = null
)
