/*
 * Models regions as a closed hierarchy: a main region lists its secondary regions, and each
 * carries an id and a name.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

sealed class Region {
    abstract val id: RegionId
    abstract val name: String

    data class MainRegion(
        override val id: RegionId,
        override val name: String,
        val subregions: List<SecondaryRegion>,
        val iconUrl: String? = null
    ) : Region()

    data class SecondaryRegion(
        override val id: RegionId,
        override val name: String
    ) : Region()
}
