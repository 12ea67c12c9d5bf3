/*
 * Service-locator contract for screen handling. openRouting takes a Routing, and onOpen exposes
 * Routing values to observers. It also gates first-run screens: should-show queries decide whether
 * the agreement or slides appear, and notify calls record that they were shown. The last routes
 * screen input is kept as LiveData.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.TravelMode

interface ScreensService {
    companion object : ServiceLocator.Key<ScreensService>

    val onOpen: Observable<Routing>

    fun notifyAgreementConfirmed()
    fun notifySlidesShown()
    fun notifyServicesSlidesShown()

    fun shouldShowAgreement(): Boolean
    /**
     * Null means no slides are due. Otherwise the result chooses between the OnBoarding and
     * Services sets.
     */
    fun shouldShowSlides(): SlidesToShow?

    fun openRouting(routing: Routing)

    fun isApplicationOnBackground(): Boolean

    val lastRoutesScreenDestination: LiveData<DesirePlace?>

    /**
     * Pairs a destination with a non-null travel mode. It is stored through
     * updateLastRoutesScreenInput.
     */
    data class RoutesScreenInput(val desireDestination: DesirePlace, val travelMode: TravelMode)
    val lastRoutesScreenInput: LiveData<RoutesScreenInput?>
    fun updateLastRoutesScreenInput(target: RoutesScreenInput)

    enum class SlidesToShow {
        OnBoarding,
        Services,
    }
}
