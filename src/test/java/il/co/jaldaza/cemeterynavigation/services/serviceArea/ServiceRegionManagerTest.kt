/*
 * Checks that ServiceRegionManager, over demo services, takes the data source's automatic region
 * when initialized and lets it be cleared.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import il.co.jaldaza.cemeterynavigation.services.demoServices
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The active region comes from the data source's automatic choice and can be changed.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRegionManagerTest {
    private val manager = demoServices().inject(ServiceRegionManager)

    @Test
    fun theAutomaticRegionBecomesActiveUntilChanged() = onMain {
        // The demo data is expected to choose region "il". The returned region must also be the
        // one the live values report.
        val region = manager.initializeRegion()

        assertEquals(RegionId("il"), region?.id)
        assertEquals(region, manager.activeRegion.currentValue())
        assertEquals(RegionId("il"), manager.activeRegionId.currentValue())

        // Passing null clears the active region, and the id goes with it.
        manager.setActiveRegion(null)
        assertNull(manager.activeRegionId.currentValue())
    }
}
