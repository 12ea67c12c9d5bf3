/*
 * Builds DestinationQuery values from navigation state: ActiveState yields either its routed
 * destination or its desired one, and TravelData yields its routed one.
 */
@file:JvmName("DestinationQueryKt")

package il.co.jaldaza.navigation.data

import il.co.jaldaza.navigation.machine.ActiveState

/**
 * The cast throws ClassCastException if the route's destination is not a DesirePlace.
 */
fun ActiveState.getConcreteQuery(): DestinationQuery = DestinationQuery(
    navMapId = navMapId,
    travelMode = travelMode,
    destination = route.destination as DesirePlace,
)

fun ActiveState.getDesireQuery(): DestinationQuery = DestinationQuery(
    navMapId = navMapId,
    travelMode = travelMode,
    destination = desireDestination,
)

fun TravelData.getQuery(): DestinationQuery = DestinationQuery(
    navMapId = navMapId,
    travelMode = travelMode,
    destination = route.destination as DesirePlace,
)
