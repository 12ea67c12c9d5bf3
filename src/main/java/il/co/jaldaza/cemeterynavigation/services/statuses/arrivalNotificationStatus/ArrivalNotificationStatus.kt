/*
 * Defines two outlets for arrival events: an observable feeding the notification bar, and a
 * lifetime-scoped subscription for screens reacting to reaching a destination.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.navigation.data.PlaceReference

interface ArrivalNotificationStatus {
    companion object: ServiceLocator.Key<ArrivalNotificationStatus>

    val onArrivalForNotificationBar: Observable<PlaceReference>

    fun subscribeScreenForArrivalEvents(
        lifetime: Lifetime,
        action: (arrivalDestination: PlaceReference) -> Unit
    )
}
