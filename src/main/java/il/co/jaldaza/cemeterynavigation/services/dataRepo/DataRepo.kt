/*
 * Declares the app's data-access contract as suspend functions covering cemeteries, entities,
 * places, maps, routes, points of interest, deceased searches and reports, users and regions. Most
 * lookups are scoped by a region id or a map id. Every member suspends, so callers must invoke
 * them from a coroutine. Implementations are obtained through the companion service-locator key.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo

import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.Building
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.data.DeceasedResultsPreview
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.MapSpotting
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiQuery
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TransitionQuery

import kotlinx.serialization.json.JsonElement

interface DataRepo {
    suspend fun getCemeteries(regionId: RegionId): List<Cemetery>
    /**
     * Nullable, unlike getCemeteries, so callers must treat a null result separately from an empty
     * list.
     */
    suspend fun getAvailableCemeteries(regionId: RegionId): List<AvailableCemetery>?
    suspend fun getEntity(ref: Id): Entity
    /**
     * Nullable counterpart of getEntity, for callers that expect an id may not resolve.
     */
    suspend fun getEntityOrNull(ref: Id): Entity?
    suspend fun getBuildings(mapId: MapId): List<Building>
    suspend fun getPlace(concretePlace: PlaceReference): PlaceUnion
    /**
     * May return null for a location with no map, while getMapIdOf always returns a MapId for an
     * id-based place reference.
     */
    suspend fun getMapIdOfLocation(location: NavLocation): MapId?
    suspend fun getMapIdOf(placeIdUnion: IdPlaceReference): MapId
    suspend fun getFunerals(regionId: RegionId): List<ShortenedDeceased>
    suspend fun searchDeceaseds(query: DeceasedSearchQuery): List<ShortenedDeceased>
    suspend fun getMapSpotting(location: NavLocation): MapSpotting
    suspend fun getMapsInfo(regionId: RegionId): List<MapInfo>
    suspend fun getMapInfo(mapId: MapId): MapInfo
    suspend fun getJaldazaMapJson(mapId: MapId): JsonElement
    suspend fun getJaldazaMapboxMeta(mapId: MapId): JaldazaMapboxMeta
    suspend fun getJaldazaMapStringWithDataRoot(mapId: MapId): String
    suspend fun getJaldazaMapboxMetaUrl(mapId: MapId): String
    /**
     * Callers must handle a null result. The detailed variants below take a DetailedNavQuery: the
     * single form may return null, and the plural form returns a list that can be empty.
     */
    suspend fun askRoute(query: TransitionQuery): Route?
    suspend fun getInsideBoundsOfMap(mapId: MapId): GeoArea?
    suspend fun askNavigationDetailedRoute(detailedQuery: DetailedNavQuery): DetailedRoute?
    suspend fun askNavigationDetailedRoutes(detailedQuery: DetailedNavQuery): List<DetailedRoute>
    suspend fun getPois(query: PoiQuery): List<Poi>
    suspend fun getPoiCategories(): List<PoiCategory>
    /**
     * Returns null for an unmatched uid. setUser reports its outcome as a Boolean.
     */
    suspend fun getUser(uid: String): user?
    suspend fun searchDeceasedsPreview(query: DeceasedSearchQuery): DeceasedResultsPreview
    /**
     * Returns only main regions. getRegion resolves one id into its display form.
     */
    suspend fun getRegions(): List<Region.MainRegion>
    suspend fun sendDeceasedReport(report: DeceasedReport)
    suspend fun setUser(user: user): Boolean
    suspend fun getRegion(regionId: RegionId): DisplayRegion
    /**
     * Key under which the service locator holds the DataRepo implementation.
     */
    companion object: ServiceLocator.Key<DataRepo>
}
