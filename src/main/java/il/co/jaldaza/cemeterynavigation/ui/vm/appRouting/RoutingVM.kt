/*
 * Chooses which chain of screens the app opens, either at start-up or from a shared link, and
 * hands that chain to ScreensService, whose opens are exposed through onOpen. Start-up builds a
 * main routing and wraps it in slides and agreement routings when ScreensService reports them due.
 * Shared links are matched in turn as a memorial page, deceased details or a broadcast event, and
 * each match is wrapped in ConfigRouting. A link that fits neither the deceased nor the broadcast
 * form fires onBadShareUrl.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appRouting

import il.co.jaldaza.cemeterynavigation.data.json.toDeceasedIdOrNull
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.routing.AgreementRouting
import il.co.jaldaza.cemeterynavigation.services.routing.BroadcastEventRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ConfigRouting
import il.co.jaldaza.cemeterynavigation.services.routing.DeceasedDetailsRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MemorialPageRouting
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ServicesSlidesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.SlidesRouting
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.BroadcastShareUrl
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.ShareURL
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.visitOrNull

class RoutingVM {

    private val screensService: ScreensService = inject(ScreensService)
    private val signInService: SignInService = inject(SignInService)
    private val repo: DataRepo = inject(DataRepo)

    val onOpen get() = screensService.onOpen

    fun openFirstMain() {
        val routing = firstMainRouting()
        screensService.openRouting(routing)
    }

    private fun firstMainRouting(): Routing {
        return wrapRouting(MainRouting(null))
    }

    // Puts the slides and the agreement screens in front of the main screen when they are due
    private fun wrapRouting(route: MainRouting): Routing = when (screensService.shouldShowSlides()) {
        null -> route
        ScreensService.SlidesToShow.OnBoarding -> SlidesRouting(route)
        ScreensService.SlidesToShow.Services -> ServicesSlidesRouting(route)
    }.let {
        if (screensService.shouldShowAgreement())
            AgreementRouting(it)
        else
            it
    }

    private fun wrapByShare(routing: Routing) = ConfigRouting(routing, true)

    fun openShare(url: String) {
        if (url.startsWith("http://test.vendor.example/deceased/social") ||
            url.startsWith("https://share.vendor.example/deceased/social")) {
            // If the memorial link cannot be parsed, nothing is opened and onBadShareUrl does not
            // fire, unlike in the other branch.
            ShareURL.parseServicesShareUrl(url)?.let {
                val routing = MemorialPageRouting(it, url + "?source=gravez_app", true)
                screensService.openRouting(wrapByShare(routing))
            }
        } else {
            // Deceased ids take priority. The broadcast parser is the fallback when the link
            // yields no deceased id, and the bad-link event is the fallback after that.
            val desire = ShareURL.parseShareUrl(url)
            val deceasedId = desire?.visitOrNull { reference: IdPlaceReference -> reference.toDeceasedIdOrNull() }
            deceasedId?.let {
                val routing = DeceasedDetailsRouting(it)
                screensService.openRouting(wrapByShare(routing))
            } ?: BroadcastShareUrl.parseShareUrl(url)?.let { eventId ->
                val routing = BroadcastEventRouting(eventId)
                screensService.openRouting(wrapByShare(routing))
            } ?: _onBadShareUrl(Unit)
        }
    }

    /**
     * Emits a Unit when openShare cannot match a deceased or broadcast link, and callers subscribe
     * through the read-only onBadShareUrl.
     */
    private val _onBadShareUrl = Subject<Unit>()
    val onBadShareUrl: Observable<Unit> get() = _onBadShareUrl

}
