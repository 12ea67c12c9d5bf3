package il.co.jaldaza.navigation.data

import kotlinx.serialization.Serializable

/**
 * Data class to represent a location in the map with latitude, longitude, and optional floor.
 * @param lat Latitude of the location
 * @param lng Longitude of the location
 * @param floor Optional floor index of the location
 */
@Serializable
data class NavLocation(
  override val lat: Double,
  override val lng: Double,
  val floor: Int? = null
): java.io.Serializable, LatLng
