/*
 * Navigation input carrying a TravelData value; equal when the data is equal.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.TravelData

internal data class ActionStart(
  val travelData: TravelData
) : NavInput()
