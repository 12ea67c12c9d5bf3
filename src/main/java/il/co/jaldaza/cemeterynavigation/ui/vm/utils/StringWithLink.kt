/*
 * Pairs a string with link ranges over its characters; the constructor rejects link lists that are
 * unordered, overlapping or outside the string's indices.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import kotlin.ranges.IntRange

class StringWithLink(
    val string: String,
    val links: List<RangedLink>,
) {
    init {
        if (links.isNotEmpty()) {
            val linkRanges = links.map { it.range }
            // Only neighbouring ranges are compared. 0..2 followed by 3..5 passes, but 0..3
            // followed by 3..5 fails.
            if (!linkRanges.zipWithNext().all { (a, b) -> a.last < b.first })
                throw IllegalArgumentException(
                    "linkRanges must be ordered and not overlap. linkRanges: $linkRanges")

            // Because the list is sorted, checking only the first start and the last end bounds
            // every range.
            if (linkRanges.first().first < 0 || linkRanges.last().last > string.lastIndex)
                throw IllegalArgumentException(
                    "linkRanges must be in the indices range of the string. " +
                            "string length: ${string.length}, linkRanges: $linkRanges")
        }
    }

    data class RangedLink(val range: IntRange, val value: Any)

    override fun toString() = "StringWithLink(string='$string', links=$links)"
}
