package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

/**
 * This class represents a labeled location.
 * It can be a POI that have a known coordinates, or any other place in the map that can be represented with [NavLocation]
 * @param location The base location
 * @param label Optional display label
 * @param floorId Optional id of the floor which the location belong to
 */
@Serializable
data class LabeledLocation(
  val location: NavLocation,
  val label: String?,
  val floorId: Long?
): java.io.Serializable, PlaceReference
