/*
 * Opens deceased-related screens through the screen service. It builds the matching routing for
 * details, navigation, or navigation to the funeral. The wrapped view model is used only to log an
 * illegal state when a funeral cannot be opened.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigation
import il.co.jaldaza.cemeterynavigation.services.routing.routingNavigationToFuneral
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel

class DeceasedOpenModel(
    private val baseViewModel: BaseViewModel,
    private val screensService: ScreensService,
): DeceasedOpenUI {

    override fun openDeceasedDetails(deceased: ShortenedDeceased) {
        val routing = DeceasedDetailsRouting(deceased.id)
        screensService.openRouting(routing)
    }

    override fun openNavigation(deceased: ShortenedDeceased) {
        screensService.openRouting(routingNavigation(deceased))
    }

    /**
     * A deceased without a funeral place reference opens nothing. Instead, it logs an
     * illegal-state message through the base view model.
     */
    override fun openNavigationToFuneral(deceased: ShortenedDeceased) {
        deceased.funeralPlaceReference?.let {
            screensService.openRouting(routingNavigationToFuneral(it))
        } ?: run {
            baseViewModel.logIllegalState("openNavigationToFuneral: No funeralPlaceReference to open.")
        }
    }
}
