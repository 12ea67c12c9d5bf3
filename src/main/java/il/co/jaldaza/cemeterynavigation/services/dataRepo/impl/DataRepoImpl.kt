/*
 * Implements the data repository by forwarding each request to the remote data source, with
 * per-instance expiring LRU caches or single-entry function caches in front of the calls whose
 * results are reused. Navigation requests are turned into final single- or multi-route queries and
 * answered through a small query cache. The endpoints of the returned routes are then resolved
 * into place unions through getPlace and getEntity. Entity lookups check their own cache first,
 * answer category ids from the cached category list, and otherwise ask the remote source. Map JSON
 * and metadata URLs are built from one cached maps-URL lookup that several methods share.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.navigation.data.IdPlaceReferenceLike
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.Building
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.data.DeceasedResultsPreview
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.FinalNavQuery
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.MapSpotting
import il.co.jaldaza.cemeterynavigation.data.NavigationResult
import il.co.jaldaza.cemeterynavigation.data.OpeningMessage
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.PoiQuery
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.data.toFinalMultiple
import il.co.jaldaza.cemeterynavigation.data.toFinalSingle
import il.co.jaldaza.cemeterynavigation.data.toPlaceUnion
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedNavQuery
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DetailedRoute
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.TransitionQuery
import il.co.jaldaza.navigation.data.visitSuspend
import kotlinx.serialization.json.JsonElement

/**
 * Default lifetime for the single-entry function caches built by the one-argument
 * singleCacheFunction and by singleCacheAction.
 */
private val expiringDuration = 1.hours

/**
 * Builds a "refType/refId" string and parses it through idPath, so refType must be a registered
 * type name; for example, refType POI with refId 42 gives PoiId(42).
 */
internal val IdPlaceReferenceLike.id: Id get() {
    val ref = this.toPlaceReference()
    return idPath.parseGlobalString("${ref.refType}/${ref.refId}")
}

internal fun<T, R> singleCacheFunction(get: suspend (T) -> R) =
        singleCacheFunction(expiringDuration, get = get)

// Caches a parameterless action by keying it on Unit.
internal fun<R> singleCacheAction(get: suspend () -> R): suspend () -> R {
    // Every call shares the Unit key, so the first result is reused until the one-hour expiry
    // passes.
    val f = singleCacheFunction<Unit, R> { get() }
    return { f(Unit) }
}

/**
 * Entries expire after the given number of hours; without a capacity, up to 100 entries are kept.
 */
internal fun<K: Any,V: Any> temporaryCache(capacity: Int = 100, hours: Int = 1): Cache<K,V> = ExpiringLruCache(capacity, hours.hours)

class DataRepoImpl(
    private val remoteDataSource: RemoteDataSource,
): DataRepo {
    // Capacity 2 with the default one-hour expiry, so only the two most recently used navigation
    // queries are kept.
    private val askNavigationCache = temporaryCache<TransitionQuery, NavigationResult>(2)
    private val placeEntityCache = temporaryCache<Id, PlaceUnion>(hours=24)
    private val cemeteriesCache = temporaryCache<RegionId, List<Cemetery>>(hours=1)
    private val mapsCache = temporaryCache<RegionId, List<MapInfo>>(hours=1)
    // Entities stay for up to 50 hours, in at most the default 100 entries.
    private val getEntityCache = temporaryCache<Id, Entity>(hours = 50)
    // A single Unit-keyed entry that holds the whole category list.
    private val poiAllCategoriesCache = temporaryCache<Unit, List<PoiCategory>>(1)
    // Capacity 1, so asking for buildings of a different map evicts the previous map's list.
    private val getBuildingCache = temporaryCache<MapId, List<Building>>(1)
    // One cached maps-URL lookup that the metadata URL, map JSON and map string loaders all share;
    // it is refetched only after an hour.
    private val mapsUrlsFunction = singleCacheAction(remoteDataSource::getJaldazaMapsUrls)


    override suspend fun getFunerals(regionId: RegionId): List<ShortenedDeceased> {
        val funerals = remoteDataSource.getFunerals(regionId)

        return funerals
    }

    /**
     * Returns a cached navigation result when available, otherwise queries the remote source and caches it.
     */
    private suspend fun askNavigation(query: FinalNavQuery): NavigationResult {
        // A hit returns with no remote call; a result with zero routes is cached like any other.
        askNavigationCache.get(query)?.let {
            return it
        }
        return remoteDataSource.askNavigation(query).also { askNavigationCache.put(query, it) }
    }

    override suspend fun askNavigationDetailedRoutes(detailedQuery: DetailedNavQuery): List<DetailedRoute> {
        // Multi-route query; every returned route is detailed, which may trigger an entity lookup
        // for each endpoint.
        val res = askNavigation(detailedQuery.transitionQuery.toFinalMultiple())
        return res.routes.map { detail(it, detailedQuery) }
    }

    override suspend fun askRoute(query: TransitionQuery): Route? {
        val finalQuery = query.toFinalSingle()
        val res = askNavigation(finalQuery)
        // finalQuery is passed to singleRoute only so that it appears in the error message.
        return singleRoute(res.routes, finalQuery)
    }

    override suspend fun askNavigationDetailedRoute(detailedQuery: DetailedNavQuery): DetailedRoute? {
        val res = askNavigation(detailedQuery.transitionQuery.toFinalSingle())
        // Zero routes gives null before any endpoint is resolved.
        val route = singleRoute(res.routes, detailedQuery.transitionQuery) ?: return null
        return detail(route, detailedQuery)
    }

    // A single-route query must yield at most one route: zero gives null, one gives that route,
    // and more throws a RuntimeException that includes the query.
    private fun <T> singleRoute(routes: List<T>, params: TransitionQuery): T? {
        return when (routes.size) {
            0 -> null
            1 -> routes[0]
            else -> throw RuntimeException("Error: Response to query with singleRoute has ${routes.size} routes. params: $params")
        }
    }

    // Resolves both endpoints through detail(PlaceReference); an unknown id can throw
    // NoSuchEntityException from getEntity.
    private suspend fun detail(route: Route, detailedQuery: DetailedNavQuery): DetailedRoute {
        return DetailedRoute(
            origin = detail(route.origin),
            destination = detail(route.destination),
            route,
            detailedQuery = detailedQuery,
        )
    }


    override suspend fun searchDeceasedsPreview(query: DeceasedSearchQuery): DeceasedResultsPreview {
        return remoteDataSource.deceasedPreview(query).let {
            DeceasedResultsPreview(resultsCount = it.resultsCount, detailedResultsCount = it.detailedResultsCount, allowResults = it.allowResults)
        }
    }
    // The ifId branch resolves through getPlace and therefore through the entity cache; the other
    // branch converts the reference itself with toPlaceUnion.
    private suspend fun detail(concretePlace: PlaceReference): PlaceUnion {
        return concretePlace.visitSuspend(
            ifId = { getPlace(concretePlace) },
            { it.toPlaceUnion() }
        )
    }

    override suspend fun searchDeceaseds(query: DeceasedSearchQuery): List<ShortenedDeceased> {
        return remoteDataSource.deceasedResults(query)
    }

    override suspend fun getMapInfo(mapId: MapId): MapInfo {
        // A null from the remote source becomes NoSuchEntityException.
        return remoteDataSource.getMapInfo(mapId) ?: throw NoSuchEntityException(mapId)
    }

    // Only Poi and Deceased entities give a map id here; any other entity kind throws
    // UnsupportedOperationException.
    override suspend fun getMapIdOf(placeIdUnion: IdPlaceReference): MapId {
        val entity = getEntity(placeIdUnion.id)
        return when (entity) {
            is Poi -> entity.mapId
            is Deceased -> entity.mapId
            else -> throw UnsupportedOperationException("Cannot get map for $placeIdUnion and its entity $entity")
        }
    }

    override suspend fun getMapIdOfLocation(location: NavLocation): MapId? {
        // The location must be a LatLng at runtime; any other NavLocation fails the cast with
        // ClassCastException.
        return remoteDataSource.getMapIdOfLocation(location as LatLng)
    }

    override suspend fun getInsideBoundsOfMap(mapId: MapId): GeoArea? {
         return remoteDataSource.getInsideBoundsOfMap(mapId)
    }

    override suspend fun getMapSpotting(location: NavLocation): MapSpotting {
        // Same LatLng requirement as getMapIdOfLocation.
        return remoteDataSource.getMapSpotting(location as LatLng)
    }

    private fun cacheDeceasedList(deceasedList: Iterable<Deceased>) {
        deceasedList.forEach {
            placeEntityCache[it.id] = it.toPlaceUnion()
        }
    }

    // Id references are looked up through getEntity and wrapped by PlaceUnion.wrapOrThrow.
    override suspend fun getPlace(concretePlace: PlaceReference): PlaceUnion {
        return concretePlace.visitSuspend(
            ifId = {
                PlaceUnion.wrapOrThrow(getEntity(it.id))
            },
            { it.toPlaceUnion() }
        )
    }

    override suspend fun getCemeteries(regionId: RegionId): List<Cemetery> {
        // A cache hit returns early; otherwise the fetched list is stored for one hour.
        cemeteriesCache[regionId]?.let { return it }

        // Haven't cached it
        val cemeteries: List<Cemetery> = remoteDataSource.getCemeteries(regionId)
        cemeteriesCache[regionId] = cemeteries
        return cemeteries
    }

    override suspend fun getMapsInfo(regionId: RegionId): List<MapInfo> {
        mapsCache[regionId]?.let { return it }
        // The list is sorted by name before it is cached, so cached and fresh results share the
        // same order.
        return remoteDataSource.getMapsInfo(regionId).sortedBy { it.name }
            .also { mapsCache[regionId] = it}
    }

    // Lookup order is entity cache, then category ids from the cached category list, then the
    // remote source. A remote null throws NoSuchEntityException and is not cached, so every repeat
    // miss goes to the remote source again.
    override suspend fun getEntity(ref: Id): Entity {
        return getEntityCache[ref]
            ?: if (ref is PoiCategoryId) getPoiCategory(ref).also { getEntityCache[ref] = it }
            else (remoteDataSource.getEntity(ref)?.also { getEntityCache[ref] = it }
            ?: throw NoSuchEntityException(ref))
    }

    override suspend fun getEntityOrNull(ref: Id): Entity? {
        // Only NoSuchEntityException becomes null; any other failure still propagates.
        return try {
            getEntity(ref)
        } catch (e: NoSuchEntityException) { null }
    }

    private suspend fun getPoiCategory(id: PoiCategoryId): PoiCategory {
        // Searches the cached full category list; an id that is not in it throws
        // NoSuchEntityException.
        return getPoiCategories().find { it.id == id } ?: throw NoSuchEntityException(id)
    }


    override suspend fun getPoiCategories(): List<PoiCategory> {
        // Any non-null list, including an empty one, is cached under Unit for one hour.
        return poiAllCategoriesCache.get(Unit) ?: remoteDataSource.getPoiCategories().also { poiAllCategoriesCache.put(Unit, it) }
    }

    override suspend fun getPois(query: PoiQuery): List<Poi> {
        return remoteDataSource.getPois(query)
    }

    override suspend fun sendDeceasedReport(report: DeceasedReport) {
        remoteDataSource.sendDeceasedReport(report)
    }

    suspend fun getPoi(poiId: PoiId): Poi {
        // Not cached; a null from the remote source throws NoSuchEntityException.
        return getPoiOrNull(poiId) ?: throw NoSuchEntityException(poiId)
    }

    override suspend fun getUser(uid: String): user? {
        return remoteDataSource.getUser(uid)
    }

    override suspend fun setUser(user: user): Boolean {
        return remoteDataSource.setUser(user)
    }

    suspend fun getPoiOrNull(poiId: PoiId): Poi? {
        return remoteDataSource.getPoi(poiId)
    }

    override suspend fun getBuildings(mapId: MapId): List<Building> {
        return getBuildingCache.get(mapId) ?: remoteDataSource.getBuildings(mapId).also {
            getBuildingCache[mapId] = it
        }
    }

    override suspend fun getJaldazaMapboxMeta(mapId: MapId): JaldazaMapboxMeta {
        return remoteDataSource.getJaldazaMapboxMeta(mapId)
    }

    override suspend fun getJaldazaMapboxMetaUrl(mapId: MapId): String {
        return mapsUrlsFunction().mapboxMetaUrl(mapId)
    }

    override suspend fun getAvailableCemeteries(regionId: RegionId): List<AvailableCemetery>? {
        return remoteDataSource.getAvailableCemeteries(regionId)
    }

    // Keeps only the last map id and its JSON; requesting maps A, B, then A again causes three
    // remote fetches.
    private val getJaldazaMapJsonFunction = singleCacheFunction { mapId: MapId ->
        remoteDataSource.getJaldazaMapJson(mapsUrlsFunction().mapUrl(mapId))
    }

    override suspend fun getJaldazaMapJson(mapId: MapId): JsonElement {
        return getJaldazaMapJsonFunction(mapId)
    }

    // Same single-entry behaviour as the JSON loader, kept separately for the string form.
    private val getJaldazaMapStringWithDataRoot = singleCacheFunction<MapId, String> { mapId ->
        remoteDataSource.getJaldazaMapStringWithDataRoot(mapsUrlsFunction().mapUrl(mapId))
    }

    override suspend fun getJaldazaMapStringWithDataRoot(mapId: MapId): String {
        return getJaldazaMapStringWithDataRoot.invoke(mapId)
    }

    // A single Unit-keyed entry holding the main regions for one hour.
    private val getRegionCache = temporaryCache<Unit, List<Region.MainRegion>>(hours=1)
    override suspend fun getRegions(): List<Region.MainRegion> {
        return getRegionCache.get(Unit) ?: remoteDataSource.getRegions().also { getRegionCache.put(Unit, it) }
    }

    override suspend fun getRegion(regionId: RegionId): DisplayRegion {
        // Not cached; every call reaches the remote source.
        return remoteDataSource.getRegion(regionId)
    }

    suspend fun getOpeningMessage(): OpeningMessage? {
        return null
    }


}
