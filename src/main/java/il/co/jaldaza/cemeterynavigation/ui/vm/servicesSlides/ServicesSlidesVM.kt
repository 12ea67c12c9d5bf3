/*
 * Ends the services slides. It first reports them as shown to ScreensService, then opens the
 * redirect routing only when one was given. A null redirect only reports.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.servicesSlides

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService

class ServicesSlidesVM(private val redirect: Routing?) {

    private val screenService = inject(ScreensService)

    fun endScreen() {
        screenService.notifyServicesSlidesShown()
        redirect?.run { screenService.openRouting(redirect) }
    }
}
