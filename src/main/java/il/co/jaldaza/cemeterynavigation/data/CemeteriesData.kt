/*
 * Indexes a list of cemeteries by id and derives the distinct areas they belong to, ordered by
 * each area's sort value. Both maps are built once in init and never reassigned, so lookups, area
 * listings and per-area filtering all read the same data.
 */
package il.co.jaldaza.cemeterynavigation.data

class CemeteriesData constructor(
    cemeteries: List<Cemetery>,
) {
    val cemeteriesById: Map<CemeteryId, Cemetery>
    val areasById: Map<AreaId, Cemetery.AreaSummary>

    val cemeteries: Collection<Cemetery>
        get() = cemeteriesById.values

    val areas: Collection<Cemetery.AreaSummary>
        get() = areasById.values

    init {
        val cemeteriesById = LinkedHashMap<CemeteryId, Cemetery>()
        for (cemetery in cemeteries) {
            // A repeated id replaces the earlier cemetery but keeps the earlier insertion
            // position.
            cemeteriesById[cemetery.id] = cemetery
        }
        this.cemeteriesById = cemeteriesById

        // Each area's summary comes from the first cemetery in it, and equal sort values keep
        // first-appearance order because sortedBy is stable.
        this.areasById = cemeteries
            .groupBy { cemetery -> cemetery.area.id }
            .map { (_, cemeteries) -> cemeteries.first() }
            .map { cemetery -> cemetery.area }
            .sortedBy { cemetery -> cemetery.sort }
            .run {
                val map = LinkedHashMap<AreaId, Cemetery.AreaSummary>()
                forEach { area -> map[area.id] = area }
                map
            }
    }

    fun getCemetery(id: CemeteryId): Cemetery {
        // getValue throws NoSuchElementException when the id is unknown.
        return cemeteriesById.getValue(id)
    }

    fun getArea(id: AreaId): Cemetery.AreaSummary {
        return areasById.getValue(id)
    }

    fun cemeteriesOfArea(area: Cemetery.AreaSummary): Collection<Cemetery> {
        return cemeteriesOfArea(area.id)
    }

    fun cemeteriesOfArea(areaId: AreaId): Collection<Cemetery> {
        // Scans every cemetery on each call, so the cost grows with the total count.
        return cemeteriesById.values.filter { cemetery ->
            cemetery.area.id == areaId
        }
    }

    override fun toString(): String {
        return "CemeteriesData(cemeteryIds=${cemeteriesById.keys.joinToString { it.idValue.toString() }} areaIds=${areasById.keys.joinToString { it.idValue.toString() }} ...)"
    }
}
