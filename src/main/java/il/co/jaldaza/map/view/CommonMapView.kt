/*
 * Map view contract: a nullable floor-range listener, and reading the range into a reusable
 * object.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.MutableFloorRange

interface CommonMapView {
    fun setFloorRangeListener(listener: (() -> Unit)?)
    fun getFloorRange(floorRange: MutableFloorRange = MutableFloorRange()): MutableFloorRange
}
