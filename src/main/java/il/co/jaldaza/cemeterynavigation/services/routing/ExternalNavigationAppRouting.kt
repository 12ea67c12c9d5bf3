/*
 * Routing to an external navigation app, aimed at either a place or an address; each secondary
 * constructor wraps its argument in the matching Target case.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion

data class ExternalNavigationAppRouting(val target: Target) : Routing() {
    constructor(place: PlaceUnion) : this(Target.ofPlace(place))
    constructor(address: String) : this(Target.ofAddress(address))

    sealed class Target {
        data class ofPlace(val place: PlaceUnion) : Target()
        data class ofAddress(val address: String) : Target()
    }
}
