/*
 * Maps the NavState flags to one FNavState value.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.machine.NavState

/**
 * The first true flag wins, so a state that is both navigating and deviating maps to Navigating.
 */
val NavState.finalState: FNavState get() = when {
    isInactive -> FNavState.Inactive
    isNavigating -> FNavState.Navigating
    isParking -> FNavState.Parking
    isDeviating -> FNavState.Deviating
    isBuilding -> FNavState.Building
    else -> throw IllegalArgumentException("Cannot get finalState from $this")
}
