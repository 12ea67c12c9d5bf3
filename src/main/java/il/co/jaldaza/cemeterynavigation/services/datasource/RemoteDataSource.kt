/*
 * Declares the suspending contract for every remote read and write the app makes, covering map
 * lookup and bounds, buildings, cemeteries, deceased search and updates, navigation, image upload,
 * users, regions and points of interest. Each member is a suspend function, so callers must run
 * inside a coroutine. An implementation is fetched through ServiceLocator, using the interface's
 * own companion as the key.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource

import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.Building
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.DeceasedForUpdate
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchResult
import il.co.jaldaza.cemeterynavigation.data.DeceasedUpdateRequest
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.FinalNavQuery
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.MapSpotting
import il.co.jaldaza.cemeterynavigation.data.MapsUrls
import il.co.jaldaza.cemeterynavigation.data.NavigationResult
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.PoiQuery
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.SyncCollection
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionAutoRequest
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.PlaceReference
import java.io.IOException
import kotlinx.serialization.json.JsonElement

interface RemoteDataSource {
	/**
	 * The companion object is the ServiceLocator key itself, so lookups pass RemoteDataSource
	 * rather than a separate constant.
	 */
	companion object : ServiceLocator.Key<RemoteDataSource>

	/**
	 * The return type is nullable, so callers must handle a map that has no bounds result.
	 */
	suspend fun getInsideBoundsOfMap(mapId: MapId): GeoArea?

	suspend fun getMapIdOfLocation(location: LatLng): MapId?
	suspend fun getMapSpotting(location: LatLng): MapSpotting

	suspend fun getBuildings(mapId: MapId): List<Building>
	suspend fun getEntity(ref: Id): Entity?
	suspend fun getCemeteries(regionId: RegionId): List<Cemetery>
	suspend fun getMapInfo(mapId: MapId): MapInfo?

	suspend fun getJaldazaMapboxMeta(mapId: MapId): JaldazaMapboxMeta
	/**
	 * Takes the same kind of URL string as the next method but returns parsed JSON instead of raw
	 * text.
	 */
	suspend fun getJaldazaMapJson(mapUrl: String): JsonElement
	suspend fun getJaldazaMapStringWithDataRoot(mapUrl: String): String
	suspend fun getFunerals(regionId: RegionId): List<ShortenedDeceased>
	/**
	 * Shares its query type with deceasedPreview but returns a plain list rather than a
	 * DeceasedSearchResult.
	 */
	suspend fun deceasedResults(query: DeceasedSearchQuery): List<ShortenedDeceased>
	suspend fun deceasedPreview(query: DeceasedSearchQuery): DeceasedSearchResult
	suspend fun askNavigation(query: FinalNavQuery): NavigationResult
	suspend fun sendDeceasedReport(report: DeceasedReport)
	/**
	 * The annotation declares IOException for callers outside Kotlin, which otherwise see no
	 * checked exception on this method.
	 */
	@Throws(IOException::class)
	suspend fun uploadImage(file: KmpFile, onProgress: (Double) -> Unit): String
	suspend fun getUser(uid: String): user?
	suspend fun setUser(user: user): Boolean
	suspend fun getJaldazaMapsUrls(): MapsUrls
	suspend fun getMapsInfo(regionId: RegionId): List<MapInfo>

	/**
	 * Unlike most list methods here, this one may return null, which is distinct from an empty
	 * list.
	 */
	suspend fun getAvailableCemeteries(regionId: RegionId): List<AvailableCemetery>?
	suspend fun getAudioCollection(): SyncCollection
	suspend fun getRegions(): List<Region.MainRegion>
	suspend fun getExamplePlaceResults(): List<PlaceReference>
	suspend fun getDeceasedForUpdate(deceasedId: DeceasedId): DeceasedForUpdate?
	suspend fun sendDeceasedUpdate(update: DeceasedUpdateRequest)
	suspend fun getRegion(regionId: RegionId): DisplayRegion
	/**
	 * Nullable, unlike getRegion, so an automatic request can yield no region.
	 */
	suspend fun getRegionAuto(request: RegionAutoRequest): DisplayRegion?
	suspend fun getPoiCategories(): List<PoiCategory>
	suspend fun getPois(query: PoiQuery): List<Poi>
	suspend fun getPoi(id: PoiId): Poi?
}
