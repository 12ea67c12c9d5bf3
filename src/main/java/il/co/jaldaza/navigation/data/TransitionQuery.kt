package il.co.jaldaza.navigation.data

/**
 * A query of a transition rather than a specific requested transition.
 */
interface TransitionQuery {
    val mapId: MapId
    val travelMode: TravelMode
    val transition: NavigationTransition
}

/**
 * Returns a data class, so queries with equal fields are equal and hash alike.
 */
fun TransitionQuery(
    mapId: MapId,
    travelMode: TravelMode,
    transition: NavigationTransition,
): TransitionQuery = TransitionQueryImpl(mapId, travelMode, transition)

private data class TransitionQueryImpl(
    override val mapId: MapId,
    override val travelMode: TravelMode,
    override val transition: NavigationTransition,
) : TransitionQuery
