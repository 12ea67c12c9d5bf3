/*
 * Computes the span of floors whose areas overlap the visible map rectangle. checkFloorRange
 * resets the min and max accumulators, stores the rectangle, then traverses the areas with one
 * preallocated lambda that widens the span for every area that intersects; the result is written
 * into the caller's range object.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.MutableFloorRange
import il.co.jaldaza.map.RectangleLike
import il.co.jaldaza.map.utils.Traversable
import kotlin.math.max
import kotlin.math.min

class FloorRangeChecker {

    private var minStart = 0
    private var maxEnd = 0
    private var hasRange = false
    private lateinit var visibleMapRectangle: RectangleLike

    private val checkFloorRange_action: (MapFloorArea) -> Unit = { floorArea ->
        if (floorArea.area.intersects(visibleMapRectangle)) {
            val range = floorArea.range
            hasRange = true
            minStart = min(minStart, range.first)
            maxEnd = max(maxEnd, range.last)
        }
    }
    internal fun checkFloorRange(
        floorAreas: Traversable<MapFloorArea>,
        visibleMapRectangle: RectangleLike,
        out: MutableFloorRange
    ): MutableFloorRange {
        // These starting values let the first hit set both bounds; for example, ranges 2..4 and
        // 1..3 give 1..4, and no hit leaves the range empty.
        minStart = Int.MAX_VALUE
        maxEnd = Int.MIN_VALUE
        hasRange = false

        this.visibleMapRectangle = visibleMapRectangle
        floorAreas.traverse(checkFloorRange_action)

        if (hasRange) {
            out.setRange(minStart, maxEnd)
        } else {
            out.setEmpty()
        }

        return out
    }

}
