/*
 * Holds a navigation query's map, travel mode and destination, serialized via
 * DesirePlaceSerializer.
 */
package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

@Serializable
data class DestinationQuery(
    val navMapId: MapId,
    val travelMode: TravelMode,
    @Serializable(with = DesirePlaceSerializer::class)
    val destination: DesirePlace,
): java.io.Serializable
