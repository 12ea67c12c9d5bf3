/*
 * Implements RemoteDataSource in memory, answering from fixed values, mostly those of Data and
 * Maklef; only the users map changes at run time. Deceased lookups go through the companion's id
 * map. Name searches go through deceasedList, which the preview and result calls share. Navigation
 * replies are built fresh from the Maklef route builders after a short delay, and uploads and
 * updates also wait with delay before returning. Several calls ignore their region, map, URL or
 * request argument and return the same data for any value.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.Building
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.DeceasedForUpdate
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchResult
import il.co.jaldaza.cemeterynavigation.data.DeceasedUpdateRequest
import il.co.jaldaza.cemeterynavigation.data.DetailedResultsCount
import il.co.jaldaza.cemeterynavigation.data.ETag
import il.co.jaldaza.cemeterynavigation.data.Entity
import il.co.jaldaza.cemeterynavigation.data.FinalNavQuery
import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.InsideFloor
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
import il.co.jaldaza.cemeterynavigation.services.dataRepo.NoSuchEntityException
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.restapi.CodeWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.UserMessage
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionAutoRequest
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.BuildingId
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelMode
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement

/**
 * These are the four names deceasedList matches against. Entries may be null, and the search skips
 * them.
 */
private fun Deceased.getNames() = arrayOf(firstName, lastName, fatherName, motherName)

class MaklefRemoteDataSource : RemoteDataSource {

    // Deceased ids resolve through the companion's map and give null when absent. A PoiId is
    // looked up with first over getPois(PoiQuery()), so an id with no POI throws
    // NoSuchElementException. Any other Id kind gives null.
    override suspend fun getEntity(ref: Id): Entity? = when (ref) {
        is DeceasedId -> getDeceased(ref)
        is PoiId -> getPois(PoiQuery()).first { it.id == ref }
        else -> null
    }

    // A null mapId or categoryId leaves that filter open, so a query with both null returns all of
    // Data.pois. When both are set, a POI must match both.
    override suspend fun getPois(query: PoiQuery): List<Poi> {
        return Data.pois.filter { poi ->
            (query.mapId == null || query.mapId == poi.mapId) &&
                    (query.categoryId == null || query.categoryId == poi.category.id)
        }
    }

    override suspend fun getPoi(id: PoiId): Poi? {
        return Data.pois.find { poi -> poi.id == id }
    }

    // regionId is not read, so every region gets the same list. The entries are the
    // funeral-flagged deceased in Data order. With n = 3, position i = 4 gets initial[1].
    override suspend fun getFunerals(regionId: RegionId): List<Deceased> {
        val initial = deceaseds.filter { it.isFuneral }
        val n = initial.size
        // Repeats the funeral entries cyclically to fill a list of 100
        return (0 until 100).map { i ->
            initial[i % n]
        }
    }

    // Runs the same search as deceasedPreview and keeps only the matched list, dropping the
    // counts.
    override suspend fun deceasedResults(query: DeceasedSearchQuery): List<ShortenedDeceased> {
        return deceasedList(
            query = query,
        ).deceased
    }

    override suspend fun getRegions(): List<Region.MainRegion> {
        return listOf(
            Region.MainRegion(
                RegionId("il"),
                "ישראל",
                subregions = listOf(
                    Region.SecondaryRegion(RegionId("ilnorth"), name = "צפון"),
                    Region.SecondaryRegion(RegionId("ilsouth"), name = "דרום"),
                    Region.SecondaryRegion(RegionId("ileast"), name = "מזרח"),
                ),
                "https://upload.wikimedia.org/wikipedia/commons/thumb/a/ab/Israel_flag_icon.svg/246px-Israel_flag_icon.svg.png",
            ),
            Region.MainRegion(RegionId("us"), "usa", emptyList())
        )
    }

    override suspend fun getRegion(regionId: RegionId): DisplayRegion {
        // Searches main regions together with their subregions, so both "il" and "ilnorth"
        // resolve. An unknown id throws NoSuchEntityException before the icon lookup runs.
        val region = getRegions().flatMap { it.subregions + it }.find { it.id == regionId }
            ?: throw NoSuchEntityException(regionId)
        // The icon comes from the main region that is or contains the id, so "ilnorth" shows the
        // subregion's name with the icon of "il".
        val mainRegion =
            getRegions().find { it -> it.id == regionId || it.subregions.any { it.id == regionId } }
        return DisplayRegion(regionId, region.name, mainRegion?.iconUrl)
    }

    override suspend fun deceasedPreview(query: DeceasedSearchQuery): DeceasedSearchResult {
        return deceasedList(query = query)
    }

    private fun deceasedList(
        query: DeceasedSearchQuery,
    ): DeceasedSearchResult {
        // Keeps the first, last and father name fields that are not blank, trimmed. A query whose
        // three fields are all blank yields no terms, and therefore no results, a count of 0 and
        // allowResults false.
        val qs = listOf(
            query.firstName,
            query.lastName,
            query.fatherName,
        ).mapNotNull {
            it.takeIf { it.isNotBlank() }?.trim()
        }
        val results = deceaseds.filter { deceased ->
            val names = deceased.getNames()
            // Any term found case-insensitively in any of the four names is enough, so terms are
            // ORed and the mother's name can match too. With terms "ab" and "zz", a deceased whose
            // last name is "Abel" matches through "ab" alone.
            names.any { it != null && qs.any { q -> it.contains(q, ignoreCase = true) } }
        }
        // Counts results per cemetery, turning each id into its Cemetery via getCemetery, which
        // throws NoSuchElementException for an id outside Data.cemeteries.
        val cemeteryResults = results.groupBy { it.cemeteryId }
            .map { (cemeteryId, r) -> getCemetery(cemeteryId) to r.size }
        return DeceasedSearchResult(
            resultsCount = results.size,
            deceased = results,
            detailedResultsCount = DetailedResultsCount.fromCemeteryCountPairs(cemeteryResults),
            allowResults = results.isNotEmpty(),
        )
    }

    // Holds only Data.mapInfo, so the map lookups below find a map only for Data's shared map id.
    private val mapsInfo = listOf(Data.mapInfo)

    override suspend fun getMapsInfo(regionId: RegionId): List<MapInfo> {
        return mapsInfo
    }

    override suspend fun getPoiCategories(): List<PoiCategory> {
        return Data.poiCategories
    }

    private fun getCemetery(cemeteryId: CemeteryId): Cemetery {
        return cemeteries.find { it.id == cemeteryId }
            ?: throw NoSuchElementException("no cemetery with id ${cemeteryId.idValue}")
    }

    // Waits 400 ms, then builds both routes from the transition's origin and destination.
    override suspend fun askNavigation(query: FinalNavQuery): NavigationResult {
        delay(400L)
        val transition = query.transition
        val origin = transition.origin
        val destination = transition.destination
        val warmed = Maklef.routeWalk(origin, destination)
        val cold = Maklef.routeWithParkingAndBuilding(origin, destination)
        // Walk mode gets only the routeWalk route. Drive mode gets the parking-and-building route
        // first, then the walking one.
        val routes = when (query.travelMode) {
            TravelMode.Walk -> listOf(warmed)
            TravelMode.Drive -> listOf(cold, warmed)
        }
        // With singleRoute set, take(1) keeps only the first route, so a Drive query returns just
        // the parking-and-building route.
        return NavigationResult(
            query.mapId,
            if (query.singleRoute) routes.take(1) else routes
        )
    }

    private fun throwUserMessage() {
        throw CodeWebException(
            400,
            null,
            UserMessage(
                "גרסת אפליקציה לא נתמכת",
                "הניווט בתוך בית העלמין איננו נתמך בגירסה זאת. נא עדכנו לגירסה העדכנית ב" +
                        "<a href=\"https://play.google.com/store/apps/details?id=il.co.jaldaza.cemeterynavigation\">" +
                        "חנות Google Play</a>.",
                contentType = UserMessage.TextType.Html,
                doNotRetry = true,
            )
        )
    }

    // Starts with the destination of Maklef.exampleRoute, then adds one place reference per
    // deceased in Data order.
    override suspend fun getExamplePlaceResults(): List<PlaceReference> {
        return listOf(Maklef.exampleRoute.destination) + deceaseds.map { it.id.toPlaceReference() }
    }

    override suspend fun getCemeteries(regionId: RegionId): List<Cemetery> {
        return cemeteries
    }

    // mapUrl is not read. The reply is a fixed JSON object with zoom 16 to 22, north-west and
    // south-east corners built by coordinate, and empty styles, shapes and floor areas.
    override suspend fun getJaldazaMapJson(mapUrl: String): JsonElement {
        fun coordinate(lat: Double, lon: Double) = jsonObjectOf(
            "lat" to lat,
            "lon" to lon,
        )
        return jsonObjectOf(
            "mapId" to 0,
            "mapSettings" to jsonObjectOf(
                "minZoom" to 16,
                "maxZoom" to 22,
                "northWest" to coordinate(32.789579, 35.029039),
                "southEast" to coordinate(32.788491, 35.031137),
            ),
            "backgroundColor" to "#a0ffff",
            "styles" to emptyList<JsonElement>(),
            "shapes" to emptyList<JsonElement>(),
            "floorAreas" to emptyList<JsonElement>(),
        )
    }

    override suspend fun getAvailableCemeteries(regionId: RegionId): List<AvailableCemetery> {
        throwUnsupported()
    }

    /**
     * Users stored by setUser, by uid; an unknown uid gives a user without a uid, as for a user not
     * stored yet.
     */
    private val users = mutableMapOf<String, user>()

    override suspend fun getUser(uid: String): user {
        return users[uid] ?: user(null, null, null, null)
    }

    override suspend fun uploadImage(
        file: KmpFile,
        onProgress: (progress: Double) -> Unit
    ): String {
        // Reports progress 60 times, 100 ms apart, about six seconds in all. i * 100L / 6000.0
        // equals i / 60, so values run 0.0, 0.0167 and so on up to 59/60 ≈ 0.983. file is not
        // read, and the returned id is the same for every call.
        for (i in 0..<60) {
            onProgress(i * 100L / 6000.0)
            delay(100)
        }
        return "image-id-maklef"
    }

    // uid must be non-null, or the !! throws NullPointerException. A later call with the same uid
    // replaces the stored user, and every call that completes returns true.
    override suspend fun setUser(user: user): Boolean {
        users[user.uid!!] = user
        return true
    }

    // Returns the id of the first map whose bounds from getMapSpotting contain the location, or
    // null when none does. Since mapsInfo holds only Data.mapInfo, the result is either Data's map
    // id or null.
    override suspend fun getMapIdOfLocation(location: LatLng): MapId? {
        return getMapSpotting(location).run {
            mapsBounds.entries.firstOrNull { entry ->
                entry.value.contains(NavLocation(location.lat, location.lng))
            }?.key
        }
    }

    override suspend fun getMapSpotting(location: LatLng): MapSpotting {
        // The search distance is twice the radius of the circle around the map's rectangle. If the
        // bounds or the circle is null, the radius falls back to 1,000,000, giving 2,000,000. Maps
        // without rectangleBounds are left out of the bounds map.
        val maxDistance = (Data.mapInfo.rectangleBounds?.circle?.circleRadius ?: 1_000_000.0) * 2.0
        return MapSpotting(
            NavLocation(location.lat, location.lng),
            maxDistance,
            mapsInfo.mapNotNull { mapInfo ->
                mapInfo.rectangleBounds?.let { mapInfo.mapId to it }
            }.toMap()
        )
    }

    // An unknown map id throws NoSuchEntityException here, while getMapInfo below returns null for
    // the same case.
    override suspend fun getInsideBoundsOfMap(mapId: MapId): GeoArea? {
        return (mapsInfo.find { it.mapId == mapId }
            ?: throw NoSuchEntityException(mapId)).rectangleBounds
    }

    override suspend fun getMapInfo(mapId: MapId): MapInfo? {
        return mapsInfo.find { it.mapId == mapId }
    }

    // Every mapId gets the same building: id 1, outlined by Data's whole map rectangle, with
    // floors 1 and 2.
    override suspend fun getBuildings(mapId: MapId): List<Building> {
        return listOf(
            Building(
                BuildingId(longValue = 1L),
                Data.mapRectangleBounds,
                listOf(
                    InsideFloor(100L, floorIndex = 1),
                    InsideFloor(200L, floorIndex = 2),
                ),
            ),
        )
    }

    // Every map gets the same metadata: no style URL, no bounds and no buildings.
    override suspend fun getJaldazaMapboxMeta(mapId: MapId): JaldazaMapboxMeta {
        return JaldazaMapboxMeta(
            styleURL = null,
            bounds = null,
            buildings = emptyList(),
        )
    }

    override suspend fun sendDeceasedReport(report: DeceasedReport) {
        throwUnsupported()
    }

    override suspend fun getDeceasedForUpdate(deceasedId: DeceasedId): DeceasedForUpdate {
        // A missing id throws RuntimeException instead of returning null. Dates take only the
        // Gregorian part.
        return getDeceased(deceasedId)?.let { deceased ->
            DeceasedForUpdate(
                firstName = deceased.firstName,
                lastName = deceased.lastName,
                fatherName = deceased.fatherName,
                motherName = deceased.motherName,
                gender = deceased.gender,
                deceasedDate = deceased.deceasedDate?.gre,
                burialDate = deceased.burialDate?.gre,
                tombImageUrl = deceased.imageUrl?.toString(),
            )
        } ?: throw RuntimeException("Missing deceased $deceasedId")
    }

    // Waits four seconds and returns without storing anything, so getDeceasedForUpdate keeps
    // returning the Data values.
    override suspend fun sendDeceasedUpdate(update: DeceasedUpdateRequest) {
        delay(4000)
    }

    // The companion is shared by all instances, so every MaklefRemoteDataSource reads the same
    // Data lists. deceasedsMap is initialized after deceaseds, which it needs, and the getDeceased
    // functions read the map only when called.
    companion object {
        private val cemeteries = Data.cemeteries

        private val deceaseds = Data.deceaseds

        /**
         * Builds the id the same way as Data's deceasedId, from the decimal index, so
         * getDeceased(0) finds the first entry of Data.deceaseds.
         */
        fun getDeceased(id: Int): Deceased? {
            return getDeceased(DeceasedId(id.toString()))
        }

        fun getDeceased(id: DeceasedId): Deceased? {
            return deceasedsMap[id]
        }

        /**
         * associateBy keeps the last entry for a repeated id, but Data's ids come from distinct
         * indexes, so none repeat.
         */
        private val deceasedsMap = deceaseds.associateBy { it.id }
    }

    // The Nothing return type lets getAvailableCemeteries and sendDeceasedReport use it as their
    // whole body. The message includes this object's toString.
    private fun throwUnsupported(): Nothing = throw UnsupportedOperationException("Not supported by $this")

    // Returns a single audio entry: the same URL that Maklef's listOfUrls yields, paired with an
    // ETag.
    override suspend fun getAudioCollection(): SyncCollection {
        val map = mapOf(
            AppURL("https://upload.wikimedia.org/wikipedia/commons/2/2f/Steinway_-_pronounce.ogg") to ETag(
                ""
            )
        )
        return SyncCollection(map)
    }

    override suspend fun getJaldazaMapsUrls(): MapsUrls {
        return MapsUrls(
            baseUrl = "maklef",
        )
    }

    // Wraps the result of getJaldazaMapJson under a "data" key and serializes it to a string.
    override suspend fun getJaldazaMapStringWithDataRoot(mapUrl: String): String {
        return jsonObjectOf(
            "data" to getJaldazaMapJson(mapUrl),
        ).toString()
    }

    // request is not read, so the answer is always the display region of the first main region,
    // "il".
    override suspend fun getRegionAuto(request: RegionAutoRequest): DisplayRegion {
        return getRegion(getRegions().first().id)
    }
}
