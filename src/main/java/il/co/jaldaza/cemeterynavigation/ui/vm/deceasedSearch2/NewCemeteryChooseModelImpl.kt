/*
 * Holds which cemeteries a search is limited to, and derives the grouped area list shown, the
 * matching result count and whether the user may continue. The selected ids live in one mutable
 * value. init, checkArea and checkCemetery each assign a whole new set to it, and areas,
 * resultCount and allowContinue recompute through combine/map when the selection, cemeteries data,
 * counts or filter text change. Filtering keeps an area only if at least one of its cemeteries
 * matches the words, judged together with the area name.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.data.AreaId
import il.co.jaldaza.cemeterynavigation.data.CemeteriesData
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.DetailedResultsCount
import il.co.jaldaza.cemeterynavigation.ui.vm.main.filterByWordsFunc
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import kotlinx.coroutines.CoroutineScope

internal class NewCemeteryChooseModelImpl(
    private val params: Params,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Context parameters are the one not editable by this model
     */
    class Params(
        val getDefaultSelectedCemeteries: () -> Set<CemeteryId>,
        val cemeteriesData: LiveData<CemeteriesData?>,
        val detailedCount: LiveData<DetailedResultsCount?>
    )

    private val cemeteriesData = params.cemeteriesData

    /**
     * Single source of the selection; every mutator assigns a new set instead of changing the
     * current one.
     */
    private val manualSelectedCemeteries = MutableLiveData<Set<CemeteryId>>(emptySet(), distinct = false)
    val selectedCemeteryIds: LiveData<Set<CemeteryId>> = manualSelectedCemeteries

    private val _filterText = MutableLiveData("")
    val areas: LiveData<List<SearchUI.Area>?> = combine(
        combine(
            selectedCemeteryIds,
            params.detailedCount,
            cemeteriesData
        ) { selectedCemeteries: Set<CemeteryId>, count: DetailedResultsCount?, data: CemeteriesData? ->
            data?.areas?.map { it ->
                val rc = count?.ofArea(it.id)
                val cemeteries = data.cemeteriesOfArea(it.id)
                val cemeteriesCount = cemeteries.size
                val selectedCemeteriesCount = cemeteries.count { selectedCemeteries.contains(it.id) }
                // Counts against the full cemetery list of the area, before text filtering, so a
                // filtered area still shows its true state. Example: 3 cemeteries with 1 selected
                // gives Partial. An area with no cemeteries gives None, because the zero check
                // comes first.
                val itsSelection: SearchUI.SelectionState = when {
                    (selectedCemeteriesCount == 0) -> SearchUI.SelectionState.None
                    (selectedCemeteriesCount == cemeteriesCount) -> SearchUI.SelectionState.All
                    else -> SearchUI.SelectionState.Partial
                }
                AreaImpl(
                    area = it,
                    selection = itsSelection,
                    resultsCount = rc,
                    cemeteries = data.cemeteriesOfArea(it.id).map { cem ->
                        CemeteryImpl(
                            cemetery = cem,
                            isSelected = selectedCemeteries.contains(cem.id),
                            resultsCount = count?.ofCemetery(cem.id)
                        )
                    }
                )
            }
        },
        _filterText
    ) { areas, filterText ->
        // Reused buffer holding the area name and the cemetery name being matched
        val names = arrayOfNulls<CharSequence>(2)
        // Built once per filter text and then applied to each pair of area name and cemetery name.
        val matches = filterByWordsFunc(filterText)
        // Areas with no matching cemetery are dropped. Survivors are copies that hold only the
        // matching cemeteries.
        areas?.mapNotNull { area ->
            area.cemeteries.filter { cem ->
                names[0] = area.name
                names[1] = cem.name
                matches(names)
            }.takeIf { it.isNotEmpty() }?.let { area.copy(cemeteries = it) }
        }
    }

    internal val resultCount = combine(
        selectedCemeteryIds, params.detailedCount
    ) { selectedCemeteries, count ->
        when {
            (count == null) -> null
            // An empty selection reports the overall total. Otherwise the per-cemetery counts are
            // summed, so selecting A and B with 4 and 7 results gives 11.
            selectedCemeteries.isEmpty() -> count.total
            else -> selectedCemeteries.sumOf { cId ->
                count.ofCemetery(cId)
            }
        }
    }

    internal val allowContinue = selectedCemeteryIds.map { selectedCemeteries ->
        selectedCemeteries.isNotEmpty()
    }

    fun init() {
        // When data is still null at call time, the selection stays empty and allowContinue stays
        // false. Each default id goes through getCemetery and back to its id.
        cemeteriesData.currentValue()?.let { data ->
            manualSelectedCemeteries.value = params.getDefaultSelectedCemeteries()
                .asSequence()
                .map(data::getCemetery)
                .map { it.id }
                .toSet()
        }
    }

    /**
     * The cast needs an area taken from this model's areas list, since any other implementation
     * throws ClassCastException.
     */
    fun checkArea(area: SearchUI.Area, isChecked: Boolean) {
        (area as AreaImpl).id.let { areaId ->
            cemeteriesData.currentValue()?.run {
                // Does nothing while cemeteries data is not yet loaded.
                val areaCemeteries = cemeteriesOfArea(areaId).map { it.id }
                when {
                    isChecked -> manualSelectedCemeteries.value = manualSelectedCemeteries.value + areaCemeteries
                    // Unchecking removes every cemetery of the area, including ones that were
                    // checked individually.
                    !isChecked -> manualSelectedCemeteries.value = manualSelectedCemeteries.value - areaCemeteries
                }
            }
        }
    }

    /**
     * Needs an item from this model's list, as in checkArea. Adding an id that is already present
     * leaves the set unchanged.
     */
    fun checkCemetery(cemetery: SearchUI.Cemetery, isChecked: Boolean) {
        (cemetery as CemeteryImpl).cemetery.id.let { cemeteryId ->
            when {
                isChecked -> manualSelectedCemeteries.value = manualSelectedCemeteries.value + cemeteryId
                !isChecked -> manualSelectedCemeteries.value = manualSelectedCemeteries.value - cemeteryId
            }
        }
    }

    val filterText: LiveData<String> get() = _filterText
    fun setFilterText(text: CharSequence) {
        // Stored as a String, so later edits to a mutable CharSequence do not change the filter.
        _filterText.value = text.toString()
    }

    private data class AreaImpl(
        val area: Cemetery.AreaSummary,
        override val resultsCount: Int?,
        override val selection: SearchUI.SelectionState,
        override val cemeteries: List<CemeteryImpl>
    ) : SearchUI.Area {
        override val id: AreaId get() = area.id
        override val name: String get() = area.name
        /**
         * A null count, meaning counts are not known yet, counts as available. Only a count of
         * zero or less marks the item unavailable.
         */
        val isAvailable get() = resultsCount == null || resultsCount > 0
    }

    private data class CemeteryImpl(
        val cemetery: Cemetery,
        override val isSelected: Boolean,
        override val resultsCount: Int?
    ) : SearchUI.Cemetery {
        override val name: String get() = cemetery.name
        val isAvailable get() = resultsCount == null || resultsCount > 0
    }
}
