/*
 * Navigation input wrapping one AccuracyLocation, with a module-internal constructor.
 */
package il.co.jaldaza.navigation.machine

import il.co.jaldaza.navigation.data.AccuracyLocation

internal data class EventNewSignal internal constructor(
  val signal: AccuracyLocation
) : NavInput()
