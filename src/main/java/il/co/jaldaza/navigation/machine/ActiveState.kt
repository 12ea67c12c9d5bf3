/*
 * Immutable snapshot of navigation: map, travel mode, destination and route, plus the user's
 * location, whether it is a default, the progress point and an optional DeviationState.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TravelMode

data class ActiveState(
  val navMapId: MapId,
  val travelMode: TravelMode,
  val desireDestination: DesirePlace,
  val route: Route,

  val userLocation: AccuracyLocation,
  val userLocationIsDefault: Boolean,
  val progressPoint: Double,
  internal val deviating: DeviationState?
)
