/*
 * Declares reading and clearing of a stored navigation destination, with a companion key for
 * lookup through ServiceLocator.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.navigation.data.DestinationQuery

interface UserNavigationStatus {
    fun getNavigationStatus(): DestinationQuery?
    fun clearNavigationStatus()

    companion object: ServiceLocator.Key<UserNavigationStatus>
}
