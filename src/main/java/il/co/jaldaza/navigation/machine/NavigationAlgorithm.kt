/*
 * Public entry point that passes work to internal functions. It starts in the inactive state and
 * turns each state and input into a NavOutput.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.machine.internal.DefaultConstants
import il.co.jaldaza.navigation.machine.internal.inactiveNavState
import il.co.jaldaza.navigation.machine.internal.nextOutput

object NavigationAlgorithm {
    fun initialState(): NavState = inactiveNavState()
    fun next(state: NavState, input: NavInput): NavOutput = nextOutput(state, input)
    /**
     * Uses DefaultConstants, so a location at least 10 m from its closest route point counts as
     * deviating.
     */
    fun isStillDeviating(route: Route, location: AccuracyLocation): Boolean =
        DefaultConstants.isDeviating(signal = location, route)
}
