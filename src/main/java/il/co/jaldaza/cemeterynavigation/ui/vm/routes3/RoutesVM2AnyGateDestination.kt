/*
 * Any gate reference gives a new AnyGate destination, whichever gate is passed.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.GateRef

class RoutesVM2AnyGateDestination : suspend (GateRef) -> RoutesUI.Destination {
    override suspend fun invoke(anyGate: GateRef) =
        RoutesUI.Destination.AnyGate()
}
