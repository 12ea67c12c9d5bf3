/*
 * Turns weighted styles into fractions of a whole and walks them as consecutive ranges along a
 * length. The constructor drops non-positive weights and divides each remaining weight by their
 * sum. forEachSegment then scales these fractions to totalLength in order.
 */
package il.co.jaldaza.cemeterynavigation.ui.views

internal class SegmentList<out Style>(segments: Collection<Pair<Style, Float>>) {

    val styles: List<Style>
    val fractions: FloatArray

    init {
        // With only positive weights the total is positive. An empty result yields empty arrays,
        // so no division occurs.
        val list = segments.filter { it.second > 0 }
        styles = list.map { it.first }
        val total = list.sumOf { it.second.toDouble() }.toFloat()
        fractions = FloatArray(list.size) { i -> list[i].second / total }
    }

    inline fun forEachSegment(
        totalLength: Float = 1f,
        minLength: Float = 0f,
        action: (style: Style, relativeStart: Float, relativeEnd: Float) -> Unit
    ) {
        var accumulated = 0f
        for (i in fractions.indices) {
            // Each end is pushed at least minLength past the previous end, then capped at
            // totalLength. For example, fractions 0.05 and 0.95 with length 100 and minLength 10
            // give 0..10 and 10..100, and later segments can shrink to zero at the cap.
            val relativeEnd = (fractions[i] * totalLength + accumulated)
                .coerceAtLeast(accumulated + minLength)
                .coerceAtMost(totalLength)

            val relativeStart = accumulated
            accumulated = relativeEnd

            action(styles[i], relativeStart, relativeEnd)
        }
    }

    companion object {
        val empty = SegmentList<Nothing>(emptyList())
    }
}
