/*
 * Backs the year part of a deceased search form. A manually chosen year range and a year type are
 * held in reactive values and combined with three fixed eras to derive the shown era, the selected
 * years and one control per era. The result is written to the shared selection. start must run
 * first, since it records the selection that cancel restores and loads it into the form.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.distinct
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.time.LocalDate
import kotlin.ranges.IntRange

class YearFormVM2(private val selection: Mutable<SearchUI.YearFilter?>) : BaseViewModel(),
    SearchUI.YearModel {

    /**
     * windowed(2) pairs these four dates into three adjacent eras; neighbouring eras share an
     * endpoint year, and the last era ends at the current date.
     */
    private val boundDates =
        listOf(
            LocalDate.of(1700, 1, 1),
            LocalDate.of(1850, 1, 1),
            LocalDate.of(1950, 1, 1),
            LocalDate.now()
        )

    private val defaultYearType = SearchUI.YearType.Gregorian
    private val _yearType = MutableLiveData(defaultYearType, distinct = true)
    /**
     * Captured by start so that cancel can write it back.
     */
    private var initialSelection: SearchUI.YearFilter? = null

    /**
     * Pushes the form state to the shared selection; with no manual range the filter is null, so
     * the selection is cleared.
     */
    private fun update() {
        val newSelection =
            getDeceasedYearFilter()
        selection.value = newSelection
    }

    private fun getDeceasedYearFilter() =
        manuallySelectedRange.value?.let { SearchUI.YearFilter(_yearType.value, it) }

    override fun cancel() {
        // Rollback the user changes
        selection.value = initialSelection
    }

    override fun start() {
        initialSelection = selection.value

        // Update the year type from the initial filter.
        _yearType.value = selection.value?.yearType ?: SearchUI.YearType.Gregorian

        // The type is set before the range so the derived filter pairs the restored years with
        // their own type.
        manuallySelectedRange.value = selection.value?.yearsRange

        update()
    }

    private fun selectYear(filter: SearchUI.YearFilter) {
        selectYearType(filter.yearType)
        selectYears(filter.yearsRange)
    }

    override fun selectYears(range: IntRange) {
        if (range.first > range.last) {
            // If invalid range (first greater than last then ignore it and don't update).
            return
        }
        // Disable bounds automatic calculation.
        manuallySelectedRange.value = range

        update()
    }

    private fun selectBound(boundRange: IntRange) {
        selectYears(boundRange)
    }

    override fun selectYearType(yearType: SearchUI.YearType) {
        // Get before changing
        val currentSelectedFilter = selectedYearFilter.currentValue()

        // Change and then after we changed so the rest are called with the new year type.
        _yearType.value = yearType

        // Conversion of current years to new type and update
        if (manuallySelectedRange.value != null) {
            // Converts the filter captured before the type change from the old type to the new
            // one; selectYears also calls update.
            selectYears(currentSelectedFilter.convertRange(yearType))
        }

        update()
    }

    override val yearTypes: List<SearchUI.YearType> =
        SearchUI.YearType.values().toList()

    override val selectedYearType: LiveData<SearchUI.YearType>
        get() = _yearType

    /**
     * Range that was manually chosen. `null` means it will be calculated automatically.
     */
    private val manuallySelectedRange = MutableLiveData<IntRange?>(null, distinct = true)

    /**
     * Ranges between our hand-picked dates of time.
     */
    private val bounds =
        _yearType.map { yearType ->
            boundDates.windowed(2) { (start, end) ->
                val ops = DeceasedYearOps.of(yearType)
                // Each era runs from the year of its start date to the year of its end date, both
                // read in the chosen type.
                ops.yearFrom(start)..ops.yearFrom(end)
            }
        }

    private val yearRanges =
        bounds.combine(_yearType) { bounds, currentYearType ->
            bounds.map { range ->
                SearchUI.YearFilter(currentYearType, range)
            }
        }

    /**
     * Index of the first era that wholly holds the manual range; -1 when the range crosses an era
     * boundary, null when there is no manual range.
     */
    private val boundSelectionIndex =
        manuallySelectedRange.combine(yearRanges) { selectedRange, yearRanges ->
            selectedRange?.let { selection ->
                yearRanges.indexOfFirst { filter ->
                    filter.yearsRange.containsRange(selection)
                }
            }
        }

    /**
     * Bound at the selected index if valid, else the first bound containing the selected range,
     * else the last bound.
     */
    private val selectedBound: LiveData<IntRange> =
        combine(bounds, boundSelectionIndex, manuallySelectedRange) { ranges, index, selectedRange ->
            val index =
                index?.takeIf { i -> i in ranges.indices }
                    ?: ranges.indexOfFirst { yearRange ->
                        selectedRange != null && yearRange.containsRange(
                            selectedRange
                        )
                    }
                        .takeIf { i -> i >= 0 }
                    ?: ranges.lastIndex
            // Example: with eras 1700..1850, 1850..1950 and 1950..Y, a manual 1800..1900 crosses
            // 1850, so both searches give -1 and the last era is used; with no manual range the
            // last era is used too.
            ranges[index]
        }.distinct()

    /**
     * The manual range is clipped to the shown era; the whole era is used when there is no manual
     * range or no overlap, e.g. 1800..1900 against 1950..Y.
     */
    private val selectedYearFilter: LiveData<SearchUI.YearFilter> =
        combine(_yearType, manuallySelectedRange, selectedBound) { type, range, bounds ->
            SearchUI.YearFilter(type, range?.let { intersectRanges(it, bounds) } ?: bounds)
        }

    /**
     * A control is selected when its range equals the shown era; selecting it makes that whole era
     * the manual range.
     */
    override val boundsControls: LiveData<List<SearchUI.YearBoundsControl>> =
        combine(yearRanges, selectedBounds) { ranges, selected ->
            ranges.map { filter ->
                YearRangeControlImpl(
                    filter = filter,
                    isSelected = filter.yearsRange == selected
                ) {
                    selectBound(filter.yearsRange)
                }
            }
        }

    override val selectedBounds: LiveData<IntRange>
        get() = selectedBound

    override val selectedYears: LiveData<IntRange> =
        selectedYearFilter.map { it.yearsRange }

    fun clear() {
        selection.typedValue = null;
    }
}
