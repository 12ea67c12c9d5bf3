/*
 * Yields the route events lying ahead of the previous position and up to the current one. A
 * backward jump is limited to metersOfNotifyingBack behind the current distance. With no previous
 * point, every event from the start up to the current point is included.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.RouteEvent
import il.co.jaldaza.navigation.data.fracPoint
import il.co.jaldaza.navigation.logic.distanceAt
import kotlin.math.max
import kotlin.math.nextUp

internal fun Route.popupsBetween(
    previousPoint: Double?,
    currentPoint: Double,
    metersOfNotifyingBack: Double,
): Sequence<RouteEvent> {
    val start = previousPoint?.let { previousPoint ->
        val currentDistance = distanceAt(currentPoint)
        val notifyBackDistance = (currentDistance - metersOfNotifyingBack).coerceAtLeast(0.0)
        val backFrac = pointAtDistance(notifyBackDistance)
        val minFrac = previousPoint.fracPoint
        // nextUp makes the start exclusive, so an event exactly at the earlier bound is not
        // yielded twice.
        max(minFrac, backFrac).nextUp()
    } ?: 0.0

    val range = start..currentPoint.fracPoint
    // The range is empty when the start passes the current point.
    if (range.isEmpty()) return emptySequence()

    return sequence {
        for ((point, event) in events)
            if (point.fracPoint in range)
                yield(event)
    }
}
