/*
 * Aggregates per-cemetery result counts into a total, a per-cemetery lookup and a per-area lookup.
 * Instances are made only through the companion factories. The two non-empty sets are computed
 * from the maps on first access.
 */
package il.co.jaldaza.cemeterynavigation.data

class DetailedResultsCount private constructor(
    cemeteries: List<CemeterySelectionSummary>,
) {
    val total: Int = cemeteries.sumOf { it.resultsCount }

    /**
     * Cemeteries with a zero count are dropped here, so ofCemetery falls back to 0 for them. If a
     * cemeteryId repeats, the last entry's count wins.
     */
    private val byCemetery: Map<CemeteryId, Int> =
        cemeteries.filter { it.resultsCount > 0 }.associate { it.cemeteryId to it.resultsCount }

    /**
     * Counts are summed per area, so counts 2 and 0 in one area give 2. An area whose cemeteries
     * all count 0 stays in this map with the value 0.
     */
    private val byArea: Map<AreaId, Int> =
        cemeteries.groupBy { it.areaId }.mapValues { it.value.sumOf { r -> r.resultsCount } }

    val notEmptyCemeteries: Set<CemeteryId> by lazy {
        byCemetery.filter { it.value > 0 }.keys.toHashSet()
    }
    
    /**
     * Leaves out areas that sum to 0, which byArea still holds.
     */
    val nonEmptyAreas: Set<AreaId> by lazy {
        byArea.filter { it.value > 0 }.keys.toHashSet()
    }
    
    fun ofCemetery(cemeteryId: CemeteryId): Int = byCemetery[cemeteryId] ?: 0

    fun ofArea(areaId: AreaId): Int = byArea[areaId] ?: 0

    override fun toString() =
        "DetailedResultsCount(total=$total, byCemetery=${byCemetery.describe()}, byArea=${byArea.describe()})"

    private fun Map<out Id, *>.describe() = entries.joinToString(prefix = "{", postfix = "}") { (k, v) -> "${k.idValue}->$v" }
    
    companion object {
        /**
         * This is a getter, so each access builds a new instance with total 0.
         */
        val empty: DetailedResultsCount get() = DetailedResultsCount(emptyList())

        fun fromCemeteryCountPairs(pairs: Collection<Pair<Cemetery, Int>>) =
            fromSummary(pairs.map { (cemetery, count) ->
                CemeterySelectionSummary(
                    cemetery.area.id,
                    cemetery.area.name,
                    cemetery.area.sort,
                    cemetery.id,
                    cemetery.name,
                    count
                )
            })

        fun fromSummary(summary: List<CemeterySelectionSummary>) = DetailedResultsCount(summary)
    }
}
