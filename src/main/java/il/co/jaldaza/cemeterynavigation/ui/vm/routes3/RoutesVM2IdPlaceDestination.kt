/*
 * Resolves a place-id reference through the view model's data repository and wraps the returned
 * place as a concrete destination.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.navigation.data.IdPlaceReference

class RoutesVM2IdPlaceDestination(
    private val resolver: RoutesVM2DestinationResolver
) : suspend (IdPlaceReference) -> RoutesUI.Destination {
    override suspend fun invoke(reference: IdPlaceReference) =
        RoutesUI.Destination.Concrete(
            place = resolver.vm.dataRepo.getPlace(reference.toPlaceReference())
        )
}
