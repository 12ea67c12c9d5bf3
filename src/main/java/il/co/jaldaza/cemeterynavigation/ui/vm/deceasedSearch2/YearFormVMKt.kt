/*
 * Helpers for year ranges: intersection, containment and conversion between year types.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2

import il.co.jaldaza.kmp.time.LocalDate
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.ClosedRange
import kotlin.ranges.IntRange

private fun <T : Comparable<T>> ClosedRange<T>.mapIntRange(transform: (endpoint: T) -> Int): IntRange =
    transform(start)..transform(this.endInclusive)

/**
 * Overlap of the two ranges, or `null` when they don't overlap.
 */
internal fun intersectRanges(range1: IntRange, range2: IntRange): IntRange? {
    // Example: 1800..1900 and 1850..1950 give 1850..1900, while 1700..1800 and 1850..1950 give the
    // empty 1850..1800, so the result is null.
    val mappedRange = IntRange(
        max(range1.start, range2.start),
        min(range1.endInclusive, range2.endInclusive)
    )
    return mappedRange.takeIf { it.start <= it.endInclusive }
}

private fun IntRange.convertRange(fromType: SearchUI.YearType, toType: SearchUI.YearType): IntRange =
    if (fromType == toType) {
        this
    } else {
        fun Int.convert(from: SearchUI.YearType, to: SearchUI.YearType) =
            to.ops.yearFromGregorian(from.ops.yearToGregorian(this))
        // If the upper end is the current year in the source type, it becomes the current year in
        // the target type rather than being converted, so the range still ends today.
        first.convert(fromType, toType)..
                (last.takeIf { it != fromType.ops.yearFrom(LocalDate.now()) }
                    ?.convert(fromType, toType)
                    ?: toType.ops.yearFrom(LocalDate.now()))
    }

internal fun SearchUI.YearFilter.convertRange(to: SearchUI.YearType) =
    yearsRange.convertRange(
        yearType,
        to
    )

/**
 * True when this range is non-empty and both ends of the other lie inside it, e.g. 1850..1950
 * holds 1900..1920.
 */
internal infix fun IntRange.containsRange(yearsRange: IntRange) =
    start <= endInclusive && start <= yearsRange.start && yearsRange.endInclusive <= endInclusive
