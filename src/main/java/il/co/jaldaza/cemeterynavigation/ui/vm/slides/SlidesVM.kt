/*
 * Ends the slides screen. It first reports the slides as shown to ScreensService, then opens the
 * redirect routing. Unlike ServicesSlidesVM, the routing is required here, so it always navigates.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.slides

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel

class SlidesVM(val redirect: Routing) : BaseViewModel() {

    private val screenService = inject(ScreensService)

    fun endScreen() {
        screenService.notifySlidesShown()
        screenService.openRouting(redirect)
    }
}
