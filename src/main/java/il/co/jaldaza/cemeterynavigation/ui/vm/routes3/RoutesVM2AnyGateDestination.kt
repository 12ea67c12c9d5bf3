package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.IdLocationReference

class RoutesVM2AnyGateDestination : suspend (IdLocationReference.AnyGate) -> RoutesUI.Destination {
    /**
     * The gate reference carries nothing used here, so every any-gate query maps alike.
     */
    override suspend fun invoke(anyGate: IdLocationReference.AnyGate) =
        RoutesUI.Destination.AnyGate()
}
