/*
 * Implements the remote data source on top of an Http client. Each method turns a domain query
 * into an HTTP verb, an endpoint name and a JSON object of parameters, then passes the response to
 * a parser held in the companion object. Most calls go through http.request, which takes that
 * parser and returns its typed result. Map files and map metadata are instead fetched as raw
 * strings by URL and parsed here. The class keeps no mutable state of its own; only
 * getJaldazaMapboxMeta chains two requests, fetching the base URL before the metadata file.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.AvailableCemetery
import il.co.jaldaza.cemeterynavigation.data.Building
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.Deceased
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
import il.co.jaldaza.cemeterynavigation.data.json.asJaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.json.toJson
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionAutoRequest
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.json.asJsonElement
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.NJson
import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.toJson

import java.io.IOException

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Every call goes through the single Http instance passed in, so token handling and transport
 * behaviour come from it. Only deceasedResults switches off the token, through needsToken.
 */
class WebDataSource(private val http: Http) : RemoteDataSource {

    /**
     * The parsers are created once and shared by all instances. The lambdas with an empty body
     * read nothing from the response, so those calls return Unit once the request completes.
     * setUserParser likewise ignores the body and always yields true.
     */
    companion object {
        private val sendDeceasedReportParser = fun ElementParseScope.() {}

        private val getDeceasedForUpdateParser = DeceasedForUpdateParser

        private val sendDeceasedUpdateParser = fun ElementParseScope.() {}

        private val getPoisParser = PoisParser

        private val deceasedListParser = DeceasedListParser

        private val deceasedPreviewParser = DeceasedPreviewParser

        private val deceasedResultsParser = DeceasedResultsParser

        private val getCemeteriesParser = CemeteriesParser

        private val getUserParser = UserParse

        private val setUserParser = fun ElementParseScope.(): Boolean = true

        private val askNavigationParser = AskNavigationParser

        /**
         * This is a constructor reference rather than a shared instance, so getPoi builds a new
         * parser for each call from the requested id.
         */
        private val getPoiParser = ::PoiParser

        private val getDeceasedParser = DeceasedParser

        private val getFuneralsParser = FuneralsParser

        private val getAudioCollectionParser = AudioCollectionParser

        private val getMapsInfoParser = MapsInfoParser

        private val getMapInfoParser = MapInfoParser

        private val getRegionAutoParser = RegionAutoParser

        private val getRegionsParser = RegionsParse

        private val getRegionParser = RegionParser

        private val userMessageTestParser = fun ElementParseScope.() {}

        private val getPoiCategoriesParser = PoiCategoriesParser

        private val getBuildingsParser = BuildingsParser

        private val getJaldazaMapsBaseURLStringParser = JaldazaMapsBaseURLStringParser

        private val getAvailableCemeteriesParser = AvailableCemeteriesParser

        private val getMapSpottingParser = MapSpottingParser

        private val getInsideBoundsOfMapParser = InsideBoundsOfMapParser

        private val getMapIdOfLocationParser = MapIdOfLocationParser

        private val uploadImageParser = UploadIdParse
    }


    /**
     * Builds the body field by field: report.content goes out under the key "remarks", and the
     * deceased id value goes out as "guid". The parsed result is discarded.
     */
    override suspend fun sendDeceasedReport(report: DeceasedReport) {
        http.request("POST", "deceased-report", jsonObjectOf(
            "name" to report.name,
            "relation" to report.relation,
            "phone" to report.phone,
            "email" to report.email,
            "remarks" to report.content,
            "guid" to report.deceasedId.idValue,
        ), sendDeceasedReportParser)
    }

    /**
     * The id is sent through its guid property, while most other calls here read idValue.
     */
    override suspend fun getDeceasedForUpdate(deceasedId: DeceasedId): DeceasedForUpdate {
        return http.request<DeceasedForUpdate>(
            "GET", "deceased-for-update-request", jsonObjectOf(
                "guid" to deceasedId.guid,
            ), getDeceasedForUpdateParser
        )
    }

    /**
     * Encodes the whole request with its generated serializer instead of listing fields by hand.
     * The kotlinx .jsonObject accessor throws IllegalArgumentException if the encoding is not a
     * JSON object.
     */
    override suspend fun sendDeceasedUpdate(update: DeceasedUpdateRequest) {
        http.request("POST", "deceased-update-request",
            NJson.encodeToJsonElement(DeceasedUpdateRequest.serializer(), update).jsonObject,
            sendDeceasedUpdateParser
        )
    }

    /**
     * Either filter may be null, and the null is handed to jsonObjectOf as it is. The mapId value
     * goes through toJson rather than being sent as a plain id value.
     */
    override suspend fun getPois(query: PoiQuery): List<Poi> {
        return http.request<List<Poi>>("GET", "poi", jsonObjectOf(
            "categoryId" to query.categoryId?.idValue,
            "mapId" to query.mapId?.let { it.toJson() },
        ), getPoisParser)
    }

    /**
     * Sends the same query JSON as deceasedPreview and deceasedResults, but to a different
     * endpoint with its own parser.
     */
    suspend fun deceasedList(query: DeceasedSearchQuery): DeceasedSearchResult {
        return http.request<DeceasedSearchResult>("GET", "deceased-list", query.toJson(),
            deceasedListParser
        )
    }

    /**
     * Uses the same result type as deceasedList but hits "search-count" with a different parser.
     */
    override suspend fun deceasedPreview(query: DeceasedSearchQuery): DeceasedSearchResult {
        return http.request<DeceasedSearchResult>("GET", "search-count", query.toJson(),
            deceasedPreviewParser
        )
    }

    override suspend fun deceasedResults(query: DeceasedSearchQuery): List<ShortenedDeceased> {
        // This is the only request here sent without a token.
        return http.request<List<ShortenedDeceased>>("GET", "search-results", query.toJson(),
            deceasedResultsParser, needsToken = false
        )
    }

    /**
     * Makes no request. Four fixed numeric ids are turned into strings, wrapped as DeceasedId and
     * converted to place references, so the list always holds four entries in this order.
     */
    override suspend fun getExamplePlaceResults(): List<PlaceReference> {
        return listOf(
            26617L, 77762L, 19536L, 22767L
        ).map { DeceasedId(it.toString()).toPlaceReference() }
    }

    override suspend fun getCemeteries(regionId: RegionId): List<Cemetery> {
        return http.request<List<Cemetery>>(
            "GET", "cemeteries", jsonObjectOf("regionId" to regionId?.idValue), getCemeteriesParser
        )
    }

    override suspend fun getUser(uid: String): user {
        return http.request<user>(
            "GET", "user", jsonObjectOf("uuid" to uid), getUserParser
        )
    }

    /**
     * Because setUserParser ignores the response, this returns true whenever the request finishes
     * without throwing. It never returns false.
     */
    override suspend fun setUser(user: user): Boolean {
        return http.request<Boolean>(
            "POST", "user", jsonObjectOf(
                "uuid" to user.uid,
                "username" to user.name,
                "image" to user.image,
                "email" to user.email,
            ), setUserParser
        )
    }

    override suspend fun askNavigation(query: FinalNavQuery): NavigationResult {
        return http.request<NavigationResult>(
            "GET", "routes", query.toJson(), askNavigationParser
        )
    }

    /**
     * Returns the body of mapUrl as text, with no parsing or unwrapping.
     */
    override suspend fun getJaldazaMapStringWithDataRoot(mapUrl: String): String {
        return http.requestString(mapUrl)
    }

    // Map files may wrap their content in a "data" property; it is unwrapped when present.
    override suspend fun getJaldazaMapJson(mapUrl: String): JsonElement {
        // The whole map file is read into one string before it is parsed.
        val rawMapData = http.requestString(mapUrl)
        val mapJson = parseJson(rawMapData)
        val scope = mapJson.scope
        val dataRoot = try {
            // propertyOrNull yields null when the property is absent, which leads to the fallback
            // at the return. For example, {"data":{"a":1}} returns {"a":1}, while {"a":1} is
            // returned whole.
            scope.objectParseScope.propertyOrNull("data")?.asJsonElement()
        } catch (e: Throwable) {
            // An error while reading the property is handed to scope.failParsing instead of
            // escaping as it is.
            scope.failParsing(e)
        }
        return dataRoot ?: mapJson
    }

    /**
     * Dispatches on the runtime type of the id: a DeceasedId goes to getDeceased and a PoiId goes
     * to getPoi. Any other Id subtype throws IllegalArgumentException.
     */
    override suspend fun getEntity(ref: Id): Entity? {
        if (ref is DeceasedId) return getDeceased(ref)
        if (ref is PoiId) return getPoi(ref)
        throw IllegalArgumentException("reference type '$ref' is not supported.")
    }

    /**
     * Shares the "poi" endpoint with getPois but sends an "id" parameter instead of the filters.
     * The parser is built from the same id.
     */
    override suspend fun getPoi(id: PoiId): Poi? {
        return http.request<Poi?>("GET", "poi", jsonObjectOf(
            "id" to id.idValue), getPoiParser(id))
    }

    /**
     * Unlike getPoi, this method is not an override, so it can be reached only on this class or
     * through getEntity.
     */
    suspend fun getDeceased(ref: DeceasedId): Deceased? {
        return http.request<Deceased?>(
            "GET", "deceasedByGUID", jsonObjectOf("guid" to ref.idValue), getDeceasedParser)
    }

    override suspend fun getFunerals(regionId: RegionId): List<ShortenedDeceased> {
        return http.request<List<ShortenedDeceased>>(
            "GET", "funerals", jsonObjectOf("regionId" to regionId.idValue), getFuneralsParser
        )
    }

    override suspend fun getAudioCollection(): SyncCollection {
        return http.request<SyncCollection>(
            "GET", "route-resources", jsonObjectOf(), getAudioCollectionParser
        )
    }

    /**
     * Lists maps for a region at "cemeteries-maps". getMapInfo fetches a single map from the
     * singular "cemeteries-map" endpoint.
     */
    override suspend fun getMapsInfo(regionId: RegionId): List<MapInfo> {
        return http.request<List<MapInfo>>(
            "GET", "cemeteries-maps", jsonObjectOf("regionId" to regionId?.idValue), getMapsInfoParser
        )
    }

    override suspend fun getMapInfo(mapId: MapId): MapInfo? {
        return http.request<MapInfo?>(
            "GET", "cemeteries-map", jsonObjectOf("mapId" to mapId.idValue), getMapInfoParser
        )
    }

    /**
     * Both the previously selected region, which may be null, and the indication are sent. The
     * server's choice is returned, or null as the parser yields.
     */
    override suspend fun getRegionAuto(request: RegionAutoRequest): DisplayRegion? {
        return http.request<DisplayRegion?>("GET", "service-region-auto",
            jsonObjectOf(
                "selectedRegionId" to request.selectedRegion?.idValue,
                "indication" to request.indication,
            ), getRegionAutoParser
        )
    }

    override suspend fun getRegions(): List<Region.MainRegion> {
        return http.request<List<Region.MainRegion>>(
            "GET", "service-regions", jsonObjectOf(), getRegionsParser
        )
    }

    /**
     * Takes the same regionId parameter as getFunerals but returns a single, non-null display
     * region.
     */
    override suspend fun getRegion(regionId: RegionId): DisplayRegion {
        return http.request<DisplayRegion>("GET", "service-region-display",
            jsonObjectOf("regionId" to regionId.idValue), getRegionParser)
    }

    // The request is expected to throw; getting past it is an error.
    suspend fun userMessageTest(): Nothing {
        // The parser reads nothing, so any failure must come from http.request itself.
        http.request("GET", "userMessage-test", jsonObjectOf(), userMessageTestParser)
        throw Exception("userMessageTest should fail.")
    }

    override suspend fun getPoiCategories(): List<PoiCategory> {
        return http.request<List<PoiCategory>>(
            "GET", "poi-categories", jsonObjectOf(), getPoiCategoriesParser
        )
    }

    override suspend fun getBuildings(mapId: MapId): List<Building> {
        // The map id is sent through its toJson form, while getMapInfo and getInsideBoundsOfMap
        // send mapId.idValue.
        return http.request<List<Building>>("GET", "navigation-map-info",
            jsonObjectOf("mapId" to mapId.toJson()), getBuildingsParser)
    }

    /**
     * The parser's string result is the value that getJaldazaMapsUrls wraps in MapsUrls.
     */
    suspend fun getJaldazaMapsBaseURLString(): String {
        return http.request<String>("GET", "maps-base-url", jsonObjectOf(), getJaldazaMapsBaseURLStringParser)
    }

    override suspend fun getJaldazaMapboxMeta(mapId: MapId): JaldazaMapboxMeta{
        // The base URL is fetched from the server on every call, since getJaldazaMapsUrls makes a
        // fresh request each time, and then the metadata file itself is fetched.
        val url = getJaldazaMapsUrls().mapboxMetaUrl(mapId)
        // The metadata is fetched as raw text from the derived URL rather than through a named
        // endpoint, so no parser from the companion object is used.
        val rawMeta = http.requestString(url)
        val metaJson = parseJson(rawMeta)
        // Parsing is done locally by asJaldazaMapboxMeta on the parsed document's scope.
        return metaJson.scope.asJaldazaMapboxMeta()
    }

    override suspend fun getJaldazaMapsUrls(): MapsUrls {
        // Nothing is cached, so each call costs one request to "maps-base-url".
        return MapsUrls(getJaldazaMapsBaseURLString())
    }

    /**
     * Unlike getCemeteries, the declared result may be null, depending on what the parser yields.
     */
    override suspend fun getAvailableCemeteries(regionId: RegionId): List<AvailableCemetery>? {
        return http.request<List<AvailableCemetery>?>(
            "GET", "cemetery-list", jsonObjectOf("regionId" to regionId?.idValue), getAvailableCemeteriesParser
        )
    }

    override suspend fun getMapSpotting(location: LatLng): MapSpotting {
        // The location is nested as an object under "location" rather than sent as separate
        // top-level parameters.
        return http.request<MapSpotting>("GET", "map-bounds-spotting",
            jsonObjectOf("location" to toLatLonJson(location)),
            getMapSpottingParser)
    }

    override suspend fun getInsideBoundsOfMap(mapId: MapId): GeoArea? {
        return http.request<GeoArea?>("GET", "map-bounds",
            jsonObjectOf("mapId" to mapId.idValue),
            getInsideBoundsOfMapParser)
    }

    override suspend fun getMapIdOfLocation(location: LatLng): MapId? {
        // Uses the same nested location format as getMapSpotting. The result may be null.
        return http.request<MapId?>("GET", "map-id-of-location",
            jsonObjectOf("location" to toLatLonJson(location)),
            getMapIdOfLocationParser)
    }

    /**
     * The key for longitude is "lon", taken from the lng property. For example, lat 31.5 and lng
     * 35.2 become {"lat":31.5,"lon":35.2}.
     */
    private fun toLatLonJson(latLng: LatLng): JsonObject {
        return jsonObjectOf(
            "lat" to latLng.lat,
            "lon" to latLng.lng,
        )
    }

    @Throws(IOException::class)
    override suspend fun uploadImage(file: KmpFile, onProgress: (Double) -> Unit): String {

        // The parameter object is empty. The file travels in the FileParams argument, and the
        // parser turns the response into the returned string.
        return http.request<String>("POST", "upload-file", jsonObjectOf(),
            uploadImageParser, file = fileParams(file, onProgress))
    }

    @Throws(IOException::class)
    private fun fileParams(file: KmpFile, onProgress: (Double) -> Unit): Http.FileParams {
        // The whole file is read into memory before the request starts, and an IOException from
        // the read escapes before anything is sent.
        val content = file.readBytes()
        // Reports progress as the fraction of the file that has been sent.
        val progress = FileProgress(onProgress, content)
        // The same byte array is handed both to the request and to the progress tracker.
        return Http.FileParams(content, progress)
    }
}
