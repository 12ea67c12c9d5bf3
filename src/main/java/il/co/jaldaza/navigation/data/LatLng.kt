package il.co.jaldaza.navigation.data

/**
 * An interface representing a Latitude and a Longitude
 */
interface LatLng {
  /**
   * Nothing here checks the range; NavLocation supplies these straight from its constructor.
   */
  val lat: Double
  val lng: Double
}
