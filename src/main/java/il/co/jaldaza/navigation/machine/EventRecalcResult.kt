/*
 * Navigation input carrying a Route; equality follows the wrapped route.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.Route

internal data class EventRecalcResult(
  val route: Route
) : NavInput()
