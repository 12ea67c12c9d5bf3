/*
 * Resolves the remote data source from a demo locator and checks the answers
 * MaklefRemoteDataSource computes from its built-in records: name search, the funeral list, region
 * display and POI filtering. Every expected value is tied to those built-in records, so changing
 * the demo data means updating the lists here.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.cemeterynavigation.data.PoiQuery
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.demoServices
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Demo data: with "demo data" on, the remote data source is MaklefRemoteDataSource and answers
 * from its own data.
 */
@RunWith(RobolectricTestRunner::class)
class MaklefRemoteDataSourceTest {
    private val dataSource = demoServices().inject(RemoteDataSource)

    @Test
    fun aDeceasedSearchMatchesAnyNameTermAndCountsPerCemetery() = runBlocking {
        assertTrue(dataSource is MaklefRemoteDataSource)
        // Both names are given; a record matches when it matches any single term, so one hit below
        // matches on the last name and the other on the first name.
        val query = DeceasedSearchQuery(firstName = "בן ציון", lastName = "כהן", regionId = null)

        val found = dataSource.deceasedResults(query).map { "${it.firstName} ${it.lastName}" }
        val preview = dataSource.deceasedPreview(query)

        assertEquals(listOf("משה כהן", "בן ציון אזולאי"), found)
        // The preview counts the same two results and allows them to be listed.
        assertEquals(2, preview.resultsCount)
        assertTrue(preview.allowResults)
    }

    @Test
    fun funeralsRepeatTheFirstThreeDeceasedUpToAHundred() = runBlocking {
        val funerals = dataSource.getFunerals(RegionId("il"))

        // The first three records repeat in turn until the list holds 100, and every entry is
        // marked as a funeral.
        assertEquals(100, funerals.size)
        assertTrue(funerals.all { it.isFuneral })
        assertEquals(listOf("משה", "אברהם", "יצחק"), funerals.map { it.firstName }.distinct())
    }

    @Test
    fun aSubregionIsShownWithItsMainRegionsIcon() = runBlocking {
        val main = dataSource.getRegions().first()

        // The subregion takes the icon of the first main region.
        assertEquals(
            DisplayRegion(RegionId("ilsouth"), "דרום", main.iconUrl),
            dataSource.getRegion(RegionId("ilsouth"))
        )
    }

    @Test
    fun poisAreFilteredByCategory() = runBlocking {
        // Only the POI in category 3 is returned.
        val pois = dataSource.getPois(PoiQuery(categoryId = PoiCategoryId(3)))

        assertEquals(listOf("נקודת ברזיה"), pois.map { it.name })
    }
}
