/*
 * Exposes a mutable floor range as a read-only list, top floor first, held in one range object
 * updated in place.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.map.MutableFloorRange

internal class FloorsList : AbstractList<Int>() {
    private val floorRange = MutableFloorRange()

    // Floors are listed from the highest one down
    override fun get(index: Int) = floorRange.last() - index

    override val size get() = floorRange.count()

    fun set(floorRange: MutableFloorRange): Boolean {
        // An equal range returns false and leaves the list untouched.
        if (this.floorRange == floorRange) return false
        this.floorRange.setBy(floorRange)
        return true
    }
}
