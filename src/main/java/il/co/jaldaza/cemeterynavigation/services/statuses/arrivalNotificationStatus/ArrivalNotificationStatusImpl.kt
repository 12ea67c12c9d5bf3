/*
 * Routes each arrival from the navigation service to one of two subjects. It uses the
 * notification-bar subject when the app is in the background or no screen is listening, and the
 * screen subject otherwise. Screen subscriptions go through a ref-counted observable whose block
 * raises deliverEventsToScreen and clears it when its lifetime ends.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus

import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.refCountObservable
import il.co.jaldaza.navigation.data.PlaceReference

internal class ArrivalNotificationStatusImpl(
    private val navigationService: NavigationService,
    private val screensService: ScreensService
) : ArrivalNotificationStatus {
    // True while at least one screen is subscribed to arrival events
    internal var deliverEventsToScreen = false

    init {
        // Subscribed forever, and the background check comes first, so arrivals never reach
        // screens while the app is backgrounded, even if a screen is subscribed.
        navigationService.onArrival.subscribe(Lifetime.forever) { destination ->
            if (applicationIsInBackground())
                onArrivalForNotificationBar(destination)
            else if (deliverEventsToScreen)
                onArrivalForScreenSubject(destination)
            else
                onArrivalForNotificationBar(destination)
        }
    }

    private fun applicationIsInBackground() = screensService.isApplicationOnBackground()

    internal val onArrivalForScreenSubject = Subject<PlaceReference>()

    private val onArrivalForScreen: Observable<PlaceReference> =
        refCountObservable { lifetime, next ->
            deliverEventsToScreen = true
            lifetime.doOnLifetimeEnd {
                deliverEventsToScreen = false
            }
            onArrivalForScreenSubject.subscribe(lifetime, next)
        }

    override fun subscribeScreenForArrivalEvents(
        lifetime: Lifetime, action: (PlaceReference) -> Unit
    ) = onArrivalForScreen.subscribe(lifetime, action)

    override val onArrivalForNotificationBar = Subject<PlaceReference>()
}
