/*
 * Checks that a routing wrapped in the agreement routing first shows the agreement fragment and,
 * once Accept is tapped, records the acceptance in the screens service and goes on to the main
 * activity. The demo data class rule is shared by every test in the class.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.AgreementRouting
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.AppDriver
import il.co.jaldaza.cemeterynavigation.ui.DemoData
import il.co.jaldaza.cemeterynavigation.ui.activities.MainActivity
import il.co.jaldaza.cemeterynavigation.ui.openRoutingWith
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    companion object {
        @JvmField @ClassRule val demo = DemoData()
    }

    @Test
    fun acceptRecordsTheAgreementAndOpensTheWrappedRouting() {
        val d = AppDriver()
        openRoutingWith(d.app, AgreementRouting(MainRouting(MainRouting.Section.Favorites)))
        d.run()
        assertTrue(d.fragments().any { it is AgreementFragment })
        // Before the tap the service still reports that the agreement must be shown, so the
        // assertFalse after the tap proves the tap changed it.
        assertTrue(inject(ScreensService).shouldShowAgreement())
        d.tap("Accept")
        assertFalse(inject(ScreensService).shouldShowAgreement())
        assertTrue(d.top() is MainActivity)
    }
}
