/*
 * Tracks navigation requests and first-run screen state. openRouting forwards each Routing to the
 * onOpen subject for its listeners. The last routes-screen input is held in live data, and a
 * mapped view of it exposes only the destination. Flags in UiUserStatuses make the agreement and
 * onboarding slides show until the matching notify call sets them, and debug preferences can force
 * a slides choice.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences.Slides
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService.RoutesScreenInput
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService.SlidesToShow
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.kmp.reactive.map

internal class ScreensServiceImpl internal constructor(
    private val platformDelegate: PlatformDelegate,
    sharedPreferencesService: SharedPreferencesService,
    private val debugPreferences: DebugPreferences,
) : ScreensService {
    private val uiUserStatuses = UiUserStatuses(sharedPreferencesService)

    override val onOpen = Subject<Routing>(true)
    override val lastRoutesScreenInput = MutableLiveData<RoutesScreenInput?>(null)
    /**
     * Recomputed whenever updateLastRoutesScreenInput replaces the input; a null input yields a
     * null destination.
     */
    override val lastRoutesScreenDestination = lastRoutesScreenInput.map { it?.desireDestination }

    override fun openRouting(routing: Routing) {
        onOpen(routing)
    }

    override fun updateLastRoutesScreenInput(target: RoutesScreenInput) {
        lastRoutesScreenInput.value = target
    }

    override fun isApplicationOnBackground(): Boolean {
        return platformDelegate.isApplicationOnBackground
    }

    override fun shouldShowAgreement(): Boolean {
        // Stays true on every launch until notifyAgreementConfirmed stores true in the same flag.
        return !uiUserStatuses.agreementConfirmed.value
    }

    // The debug preference wins; otherwise onboarding is shown until it was introduced once.
    override fun shouldShowSlides(): SlidesToShow? =
        debugPreferences.alwaysIntroduceSlide.value.let {
            when (it) {
                // Slides.None maps to null, so the elvis falls through to the stored flag rather
                // than hiding slides; e.g. None with slidesIntroduced false still returns
                // OnBoarding.
                Slides.None -> null
                Slides.OnBoarding -> SlidesToShow.OnBoarding
                Slides.Services -> SlidesToShow.Services
            }
        } ?: run {
            // Only onboarding is chosen here; Services slides come solely from the debug
            // preference.
            if (!uiUserStatuses.slidesIntroduced.value) {
                SlidesToShow.OnBoarding
            } else null
        }

    override fun notifyAgreementConfirmed() {
        uiUserStatuses.agreementConfirmed.value = true
    }

    override fun notifySlidesShown() {
        uiUserStatuses.slidesIntroduced.value = true
    }

    override fun notifyServicesSlidesShown() {
        uiUserStatuses.servicesSlidesIntroduced.value = true
    }

    internal interface PlatformDelegate {
        val isApplicationOnBackground: Boolean

        companion object : ServiceLocator.Key<PlatformDelegate>
    }
}
