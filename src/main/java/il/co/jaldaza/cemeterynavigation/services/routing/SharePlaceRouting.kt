package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion

/**
 * Routing that shares a place.
 */
internal data class SharePlaceRouting(
    val place: PlaceUnion,
) : Routing()
