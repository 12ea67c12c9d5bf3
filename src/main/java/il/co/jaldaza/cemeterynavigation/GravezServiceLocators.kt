/*
 * Builds service locators from the shared service singletons plus platform registrations that the
 * caller supplies. The snapshot variant pins the location to a fixed point instead of null.
 */
package il.co.jaldaza.cemeterynavigation

import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocatorBuilder
import il.co.jaldaza.cemeterynavigation.servicelocator.buildServiceLocator
import il.co.jaldaza.cemeterynavigation.services.servicesSingletons

class GravezServiceLocators(
  private val platformSingletons: ServiceLocatorBuilder.() -> Unit
) {
  private fun default(
    fixedLocation: SignalLocation?
  ): ServiceLocator = buildServiceLocator {
    // Shared services are registered first, then the platform block runs.
    servicesSingletons(fixedLocation)
    platformSingletons()
  }

  fun default() = default(null)

  /**
   * Fixed location at lat 0.0, lng 0.0.
   */
  fun snapshots() =
    default(
      SignalLocation(
        lat = 0.0,
        lng = 0.0
      )
    )
}
