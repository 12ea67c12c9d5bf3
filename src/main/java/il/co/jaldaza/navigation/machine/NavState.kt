/*
 * State flags; finalState reads them in a fixed order to pick one FNavState.
 */
package il.co.jaldaza.navigation.machine

interface NavState {
    val activeState: ActiveState?
    val isNavigating: Boolean
    val isParking: Boolean
    val isDeviating: Boolean
    val isActive: Boolean
    val isInactive: Boolean
    val isBuilding: Boolean
}
