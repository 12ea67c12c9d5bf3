/*
 * Wraps an FNavState value and an optional ActiveState behind the NavState interface, so each
 * boolean query is a direct comparison against one state constant.
 */
package il.co.jaldaza.navigation.machine.internal

import il.co.jaldaza.navigation.machine.ActiveState
import il.co.jaldaza.navigation.machine.NavState

internal class NavStateImpl(
    private val state: FNavState,
    override val activeState: ActiveState?,
): NavState {

    /**
     * Every state other than Inactive counts as active, including Deviating, Parking and Building,
     * so isActive is always the negation of isInactive.
     */
    override val isActive get() = state != FNavState.Inactive
    override val isInactive get() = state == FNavState.Inactive
    override val isDeviating get() = state == FNavState.Deviating
    override val isNavigating get() = state == FNavState.Navigating
    override val isParking get() = state == FNavState.Parking
    override val isBuilding get() = state == FNavState.Building

    /**
     * Only the state name and activeState are printed.
     */
    override fun toString(): String = "{finalState=$state, ActiveState=$activeState}"
}
