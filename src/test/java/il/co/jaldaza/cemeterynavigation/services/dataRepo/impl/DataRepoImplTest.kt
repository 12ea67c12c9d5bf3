/*
 * Wraps the demo data source in a delegate that records every cemetery and entity request. This
 * lets the tests see which DataRepoImpl calls reach the source and which are answered from its
 * caches. A separate case checks the eviction order of LruCache on its own.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.MaklefRemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.navigation.data.IdPlaceReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * DataRepoImpl over the demo data source keeps what it fetched.
 */
@RunWith(RobolectricTestRunner::class)
class DataRepoImplTest {
    private val remoteCalls = mutableListOf<String>()

    private val demo = MaklefRemoteDataSource()
    /**
     * Class delegation forwards every other method to demo unchanged; only the two overridden
     * calls are recorded.
     */
    private val repo = DataRepoImpl(object : RemoteDataSource by demo {
        override suspend fun getCemeteries(regionId: RegionId): List<Cemetery> =
            demo.getCemeteries(regionId).also { remoteCalls += "cemeteries $regionId" }

        override suspend fun getEntity(ref: Id): Entity? =
            demo.getEntity(ref).also { remoteCalls += "entity $ref" }
    })

    @Test
    fun cemeteriesAreFetchedOncePerRegion() = runBlocking {
        val first = repo.getCemeteries(RegionId("il"))
        repo.getCemeteries(RegionId("il"))
        repo.getCemeteries(RegionId("us"))

        assertEquals(first, repo.getCemeteries(RegionId("il")))
        // Three il lookups and one us lookup cost one remote call per region; the recorded text
        // comes from RegionId's data class toString.
        assertEquals(listOf("cemeteries RegionId(idValue=il)", "cemeteries RegionId(idValue=us)"), remoteCalls)
    }

    @Test
    fun aPlaceReferenceResolvesThroughTheEntityCacheAndAnUnknownIdIsNull() = runBlocking {
        val place = repo.getPlace(IdPlaceReference("Deceased", "1"))
        // getPlace has already fetched entity 1, so this call is answered from the cache and is
        // not recorded.
        repo.getEntity(DeceasedId("1"))

        assertEquals("אברהם", (place.placeValue as Deceased).firstName)
        assertNull(repo.getEntityOrNull(DeceasedId("no-such")))
        // The unknown id reaches the source once and comes back as null rather than an exception.
        assertEquals(listOf("entity DeceasedId(guid=1)", "entity DeceasedId(guid=no-such)"), remoteCalls)
    }

    @Test
    fun theLeastRecentlyUsedKeyIsEvictedFirst() {
        val cache = LruCache<String, Int>(2)
        cache["a"] = 1
        cache["b"] = 2
        // Reading a marks it as recently used, so adding c at capacity 2 evicts b instead of a.
        cache["a"]
        cache["c"] = 3

        assertEquals(listOf(1, null, 3), listOf(cache["a"], cache["b"], cache["c"]))
    }
}
