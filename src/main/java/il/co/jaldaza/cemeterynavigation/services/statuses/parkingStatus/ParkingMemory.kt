/*
 * Records where the user parked and on which map, serializable through both kotlinx.serialization
 * and java.io.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus

import il.co.jaldaza.cemeterynavigation.data.toLabeledLocation
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import kotlinx.serialization.Serializable

@Serializable
data class ParkingMemory(
    val location: NavLocation,
    val mapId: MapId
) : java.io.Serializable {
    /**
     * Assumes the location is a LatLng; any other NavLocation makes this cast throw
     * ClassCastException.
     */
    val labeledLocation: LabeledLocation get() = (location as LatLng).toLabeledLocation(parkingLabel, null)
}
