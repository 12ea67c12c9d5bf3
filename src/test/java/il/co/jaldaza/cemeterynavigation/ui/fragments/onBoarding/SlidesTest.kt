/*
 * Checks that both slide sequences page through to where their routing points. The onboarding
 * slides end on the main screen and are not offered again. The services slides take two Next taps
 * before "Got it" returns to the main activity without the services fragment.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.onBoarding

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ServicesSlidesRouting
import il.co.jaldaza.cemeterynavigation.services.routing.SlidesRouting
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.MainActivity
import il.co.jaldaza.cemeterynavigation.ui.fragments.servicesSlides.ServicesSlidesFragment
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlidesTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    /** Opens the slides, taps Next while it shows, then the end button; returns how many Next taps. */
    private fun pageThrough(d: AppDriver, routing: Routing, end: String): Int {
        // Queues the slides' start; run launches them.
        openRoutingWith(d.app, routing)
        d.run()
        var nexts = 0
        // Stops when Next no longer shows, with a cap of 10 taps so that a Next that never goes
        // away still ends the loop.
        while ("Next" in d.texts() && nexts < 10) { d.tap("Next"); nexts++ }
        // tap throws an AssertionError listing the shown texts when the end button isn't there.
        d.tap(end)
        return nexts
    }

    @Test
    fun onBoardingAndServicesSlidesPageThroughToTheirRedirect() {
        val d = AppDriver()
        // At least one Next before Start.
        assertTrue(pageThrough(d, SlidesRouting(MainRouting(null)), "Start") > 0)
        assertTrue(d.top() is MainActivity)
        // shouldShowSlides must give null once the onboarding slides end with Start.
        assertNull(inject(ScreensService).shouldShowSlides())

        // Same driver, so the MainActivity from above is still open beneath the services slides.
        assertEquals(2, pageThrough(d, ServicesSlidesRouting(MainRouting(MainRouting.Section.Favorites)), "Got it")) // three pages
        assertTrue(d.top() is MainActivity && d.fragments().none { it is ServicesSlidesFragment })
    }
}
