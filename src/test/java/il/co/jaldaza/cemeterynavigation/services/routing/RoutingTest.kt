/*
 * Checks two routing decisions. One is the routing chosen for a place reference: a grave asks for
 * drive or walk, while the parked car's location goes straight to a walking query without a map.
 * The other is which start screens ScreensServiceImpl asks for, which depends on flags in shared
 * preferences and on a debug override.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl.ImMemorySharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingMemory
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.KmpLocale
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.TravelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    @Test
    fun theParkedCarIsReachedOnFootWhileOtherPlacesAskDriveOrWalk() {
        val grave = IdPlaceReference("deceased", "5")
        assertEquals(DriveOrWalkRouting(grave), routingNavigation(grave))

        // The parking memory's labeledLocation is the reference that navigation to the parked car
        // uses.
        val car = ParkingMemory(NavLocation(32.0, 35.0), MapId(7)).labeledLocation
        assertEquals(
            RoutesRouting(RoutesUI.MainInput.QueryMissingMap(car, TravelMode.Walk)),
            routingNavigation(car),
        )
    }

    @Test
    fun firstRunShowsTheAgreementAndOnboardingOnceUnlessDebugAsksForSlides() {
        // DebugPreferences and ScreensServiceImpl share one in-memory preferences service, so the
        // debug override is seen by the screens service.
        val preferences = ImMemorySharedPreferencesService(Clock.systemDefaultZone())
        // An AppContext stub that reports debug mode.
        val debug = DebugPreferences(object : AppContext {
            override fun debugMode() = true
            override fun versionString() = "test"
            override fun instanceId() = "test"
            override fun platform() = "android"
            override fun currentLocale() = KmpLocale.of("en")
        }, preferences)
        val screens = ScreensServiceImpl(object : ScreensServiceImpl.PlatformDelegate {
            override val isApplicationOnBackground = false
        }, preferences, debug)

        assertTrue(screens.shouldShowAgreement())
        assertEquals(ScreensService.SlidesToShow.OnBoarding, screens.shouldShowSlides())
        // Both the agreement and the slides are marked done, after which neither is asked for
        // again.
        screens.notifyAgreementConfirmed()
        screens.notifySlidesShown()
        assertFalse(screens.shouldShowAgreement())
        assertNull(screens.shouldShowSlides())

        // The debug override brings back slides that were already shown, and picks the Services
        // set.
        debug.alwaysIntroduceSlide.value = DebugPreferences.Slides.Services
        assertEquals(ScreensService.SlidesToShow.Services, screens.shouldShowSlides())
    }
}
