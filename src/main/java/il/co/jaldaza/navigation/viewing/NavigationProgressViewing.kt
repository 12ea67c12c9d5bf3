/*
 * Turns the active navigation state into display values: the next direction, the distances and
 * time remaining, the floor, and a map position that is snapped onto the route when the user is
 * near it. A single instance is refreshed in place by update, so the lateinit fields can be read
 * only after update has returned non-null at least once.
 */
package il.co.jaldaza.navigation.viewing

import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.leastMetersTo
import il.co.jaldaza.navigation.data.metersTo
import il.co.jaldaza.navigation.data.zero
import il.co.jaldaza.navigation.logic.bearingOf
import il.co.jaldaza.navigation.logic.directionPointOfPoint
import il.co.jaldaza.navigation.logic.distanceBetweenPoints
import il.co.jaldaza.navigation.logic.durationBetweenPoints
import il.co.jaldaza.navigation.logic.edgeAt
import il.co.jaldaza.navigation.logic.locationAt
import il.co.jaldaza.navigation.logic.pointClosestTo
import il.co.jaldaza.navigation.machine.NavState

class NavigationProgressViewing {
    lateinit var direction: NavigationDirection
        private set
    var metersToDirection: Double = 0.0

    var navigationFloor: Int? = null
    var metersToDestinations: Double = 0.0

    lateinit var userPosition: MapLocation
        private set
    lateinit var viewingPosition: MapLocation
        private set
    var secondsToDestination: Double = 0.0
    var pseudoBearingOrNan: Double = Double.NaN
        private set

    /**
     * Returns null and leaves every field untouched when there is no active state; otherwise it
     * returns this.
     */
    fun update(navState: NavState, attachMode: AttachMode = AttachMode.Point): NavigationProgressViewing? {
        val nav = navState.activeState ?: return null
        val route = nav.route

        val userLoc = nav.userLocation
        // Finds the direction point for the current progress; its distance from progress becomes
        // metersToDirection.
        val userDir = route.directionPointOfPoint(nav.progressPoint)
        direction = route.directions.getValue(userDir)
        metersToDirection = route.distanceBetweenPoints(nav.progressPoint, userDir)
        metersToDestinations = route.distanceBetweenPoints(nav.progressPoint, route.endPoint)
        secondsToDestination = route.durationBetweenPoints(nav.progressPoint, route.endPoint)
        navigationFloor = nav.route.edgeAt(nav.progressPoint).floor

        val userPointOut = route.pointClosestTo(nav.userLocation)
        val userLocOut = route.locationAt(userPointOut)
        // Never yields NaN, and NaN < 10 is false, so that mode never snaps.
        val userDistOut: Double = when (attachMode) {
            AttachMode.Point -> nav.userLocation metersTo userLocOut
            AttachMode.Radius -> nav.userLocation leastMetersTo userLocOut
            AttachMode.Never -> Double.NaN
        }
        // Snap the viewing position onto the route only when the user is close enough to it
        val userVPos = if (userDistOut < 10) {
            // No bearing while still near the start of the route
            val bearingOut = if (route.distanceBetweenPoints(Double.zero, userPointOut) < 20) {
                Float.NaN
            } else {
                route.bearingOf(route.edgeAt(userPointOut))
            }
            // Accuracy grows by the snap distance, so 4 m off the route with 5 m GPS accuracy
            // gives 9.
            userLocOut.toMapPosition(userDistOut + userLoc.accuracy, bearingOut)
        } else {
            null
        }
        userPosition = userLoc.toMapPosition()
        viewingPosition = userVPos ?: userPosition
        // Stays NaN whenever no snapping happened or the snapped point lies in the route's first
        // 20 m.
        pseudoBearingOrNan = userVPos?.bearingOrNan?.toDouble() ?: Double.NaN

        return this
    }
}
