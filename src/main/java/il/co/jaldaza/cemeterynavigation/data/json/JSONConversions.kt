/*
 * Converts the app's cemetery, deceased, point-of-interest, search, sync and navigation models to
 * and from JSON, mostly as ElementParseScope extension functions plus a few JsonConverter objects.
 * Each parser opens an object with properties, reads fields with property or propertyOrNull, and
 * descends through objectParseScope and arrayParseScopes. Larger parsers are built from smaller
 * ones: asDeceasedSearchResult calls asShortenedDeceased, which calls asMultiDate, asViewDate,
 * asUrlOrNull and FuneralPlaceReferenceSchema. Writers build JsonObject values with jsonObjectOf,
 * and the shared formatters fix the date and time text used in both directions.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.AreaId
import il.co.jaldaza.cemeterynavigation.data.Cemetery
import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.CemeterySelectionSummary
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxBounds
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxBuilding
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxMeta
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchQuery
import il.co.jaldaza.cemeterynavigation.data.DeceasedSearchResult
import il.co.jaldaza.cemeterynavigation.data.DetailedResultsCount
import il.co.jaldaza.cemeterynavigation.data.ETag
import il.co.jaldaza.cemeterynavigation.data.FinalNavQuery
import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.NavigationResult
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiId
import il.co.jaldaza.cemeterynavigation.data.PolygonGeoArea
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.SyncCollection
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.KotlinxParsingException
import il.co.jaldaza.docserial.json.stringJsonConverter
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.objectJsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.kmp.time.DateTimeFormatter
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationTransition
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.asLocation
import il.co.jaldaza.navigation.data.asRoute
import il.co.jaldaza.navigation.data.asMapId
import il.co.jaldaza.navigation.data.asDesirePlace
import il.co.jaldaza.navigation.data.toJson
import il.co.jaldaza.navigation.data.visitOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

private const val TAG = "JSONConversions"


/**
 * Used for full dates both when parsing (the asMultiDate fallback) and when writing
 * (toJsonString), so search dates go out in the same day/month/year text they are read in.
 */
private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
/**
 * Tried first by asMultiDate, before the full dd/MM/yyyy pattern.
 */
private val dateFormatter2 = DateTimeFormatter.ofPattern("YYYY")
/**
 * Used for funeralTime and LocalTimeConverter, so times look like "09:30".
 */
private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Pairs parse and format of the same pattern, so a value such as "05/03/2020" survives a round
 * trip unchanged.
 */
private val LocalDateConverter = stringJsonConverter(dateFormatter::parseLocalDate, dateFormatter::format)
val LocalTimeConverter = stringJsonConverter(timeFormatter::parseLocalTime, timeFormatter::format)

/**
 * toJson always writes JsonNull, so a reference is never written out. parseJson checks poiId
 * before address, so an object holding both becomes OfPoi, and an object holding neither becomes
 * null.
 */
internal val FuneralPlaceReferenceSchema = object : JsonConverter<FuneralPlaceReference?> {
    override fun toJson(value: FuneralPlaceReference?) = JsonNull

    override fun parseJson(scope: ElementParseScope): FuneralPlaceReference? = scope.properties {
        propertyOrNull("poiId") { FuneralPlaceReference.OfPoi(PoiId(asLong())) }
            ?: propertyOrNull("address") { FuneralPlaceReference.OfAddress(asString()) }
    }
}

private val DeceasedSchema = objectJsonConverter(deceasedSchemaLambda)

/**
 * Exposes the private converter under the public Deceased converter type.
 */
val deceasedSchema: JsonConverter<Deceased>
    get() = DeceasedSchema


/**
 * navigationAreaType is the name of the transition subclass. origin and destination are optional
 * on the transition and are passed as null when absent.
 */
fun FinalNavQuery.toJson(): JsonObject = jsonObjectOf(
    "mapId" to mapId.toJson(),
    "travelMode" to travelMode.name,
    "navigationAreaType" to when (transition) {
        is NavigationTransition.Enter -> "Enter"
        is NavigationTransition.Exit -> "Exit"
        is NavigationTransition.Inside -> "Inside"
    },
    "origin" to transition.origin?.toJson(),
    "destination" to transition.destination?.toJson(),
    "singleRoute" to singleRoute
)

/**
 * Both fields are read with property, and each element of the routes array is parsed with asRoute
 * in array order.
 */
fun ElementParseScope.asNavigationResult(): NavigationResult = properties {
    NavigationResult(
        mapId = property("mapId") { MapId(asLong()) },
        routes = property("routes") { arrayParseScopes.map { it.asRoute() } },
    )
}

/**
 * Lazily yields the initial value and then every running result, so n inputs give n + 1 outputs;
 * for 1, 2, 3 with initial 0 and addition it yields 0, 1, 3, 6.
 */
private fun <T, R> Sequence<T>.scan(initial: R, accumulate: (R, T) -> R): Sequence<R> {
    return sequence {
        var acc = initial
        yield(acc)
        this@scan.forEach {
            acc = accumulate(acc, it)
            yield(acc)
        }
    }
}

/**
 * Groups the pairs by key, and the first flag lets the first value for a key through. A second
 * value for the same key fails require with IllegalArgumentException, so [(1, a), (1, b)] throws
 * "Multiple values accepted for key 1."
 */
private fun <K, V> Iterable<Pair<K, V>>.toMapDistinctKeys(
    keyName: String = "key",
    valuesName: String = "values"
): Map<K, V> =
    groupingBy { (key, _) -> key }.aggregate { key, _: V?, (_, value), first ->
        require(first) { "Multiple $valuesName accepted for $keyName $key." }
        value
    }


/**
 * The unchecked cast throws ClassCastException if getId returns something that is not an Id.
 */
val IdPlaceReference.id: Id
    get() = PlaceReferenceConverter.getId(refType, refId) as Id

/**
 * A null receiver gives null, and the safe cast turns an id of any other Id type into null instead
 * of throwing.
 */
fun DesirePlace?.toDeceasedIdOrNull(): DeceasedId? = this?.visitOrNull(ifPlaceId = { it.id as? DeceasedId })



private fun parseLocalDate(text: String) = dateFormatter.parseLocalDate(text)

private fun parseLocalDate2(text: String) = dateFormatter2.parseLocalDate(text)


private fun parseLocalTime(text: String) = timeFormatter.parseLocalTime(text)

/**
 * Returns the formatted dd/MM/yyyy string typed as Any, which is what DeceasedSearchQuery.toJson
 * passes to jsonObjectOf.
 */
fun LocalDate.toJsonString(): Any = dateFormatter.format(this)


/**
 * Parses the shortened form first and then converts it with asFullDeceased.
 */
fun ElementParseScope.asDeceased(): Deceased = asShortenedDeceased().asFullDeceased()

/**
 * The cemetery object is read twice, once for its numeric id and once for its name.
 */
fun ElementParseScope.asShortenedDeceased(): ShortenedDeceased = properties {
    deceased(
        id = property("guid") { DeceasedId(asString()) },
        cemeteryId = property("cemetery") { CemeteryId(objectParseScope.property("id").asLong()) },
        cemeteryName = property("cemetery") { objectParseScope.property("name").asString() },
        locationInCemetery = property("locationInCemetery") {
            // Kept as an ordered list of key/value pairs rather than a map, so repeated keys are
            // all kept.
            arrayParseScopes.map {
                it.properties {
                    property("key").asString() to property("value").asString()
                }
            }
        },
        gender = propertyOrNull("gender") {
            // Blank or whitespace-only text yields null instead of a parse failure.
            val letter = asString().trim()
            if (letter.isEmpty()) {
                null
            } else {
                // An unknown letter makes fromHebrewLetter throw IllegalArgumentException, which
                // is caught here so that the whole record still parses with no gender.
                try {
                    Gender.fromHebrewLetter(letter)
                } catch (ex: IllegalArgumentException) {
                    null
                }
            }
        },
        imageUrl = propertyOrNull("image").asUrlOrNull(),
        imageThumbnailUrl = propertyOrNull("imageThumbnail").asUrlOrNull(),
        firstName = property("firstName").asString(),
        lastName = property("lastName").asString(),
        fatherName = propertyOrNull("fatherName").asNotEmptyString(),
        motherName = propertyOrNull("motherName").asNotEmptyString(),
        location = propertyOrNull("location")?.asLocation(),
        deceasedDate = propertyOrNull("deceasedDate")?.asMultiDate(),
        viewDate = propertyOrNull("deceasedDate")?.asViewDate(),
        burialDate = propertyOrNull("burialDate")?.asMultiDate(),
        funeralTime = propertyOrNull("funeralTime") { asNotEmptyString()?.let { parseLocalTime(it) } },
        isFuneral = property("isFuneral").asBoolean(),
        funeralPlaceName = propertyOrNull("funeralPlaceName").asNotEmptyString(),
        funeralPlaceReference = propertyOrNull("funeralPlaceReference")
            ?.let { FuneralPlaceReferenceSchema.parseJson(it) },
        hevraKadisha = property("hevraKadisha") {
            // The hevraKadisha object needs id and name, while a missing or empty logo becomes
            // null.
            with(objectParseScope) {
                HevraKadisha(
                    id = property("id") { HevraKadishaId(asLong()) },
                    name = property("name").asString(),
                    logo = propertyOrNull("logo").asUrlOrNull()
                )
            }
        },
        mapId = MapId(property("mapId").asLong()),
        extCatId = propertyOrNull("extCatId")?.asString(),
        hasLocation = propertyOrNull("hasLocation")?.asBoolean()
    )
}


// Dates are first read with the year-only format, falling back to dd/MM/yyyy.
internal fun ElementParseScope.asMultiDate(): MultiDate = properties {
    try {
        val date = property("gre") { parseLocalDate2(asString()) }
        val hebDate = propertyOrNull("heb") { parseLocalDate2(asString()) }
        MultiDate(date, hebDate ?: date)
    } catch (e: KotlinxParsingException) {
        // A failure in this second attempt is not caught and propagates to the caller.
        val date = property("gre") { parseLocalDate(asString()) }
        val hebDate = propertyOrNull("heb") { parseLocalDate(asString()) }
        MultiDate(date, hebDate ?: date)
    }
}

/**
 * Uses the raw gre text without parsing it; with hebText "X" and gre "12/05/2019" the result is
 * "X, 12/05/2019", and with hebText missing or empty it is just "12/05/2019".
 */
private fun ElementParseScope.asViewDate(): String = properties {
    val date = property("gre") { asString() }
    val hebText = propertyOrNull("hebText") { asString() }
    if (hebText == null || hebText == "") date else "$hebText, $date"
}

/**
 * Runs action only when the receiver is null; otherwise the receiver is returned unchanged.
 */
private fun <T> T.runIfNull(action: () -> T): T = if (this == null) action() else this


/**
 * A null scope and an empty string both give null, so callers treat "" as absent.
 */
fun ElementParseScope?.asNotEmptyString(): String? = this
    ?.asString()
    ?.takeIf { it.isNotEmpty() }


/**
 * The category comes from a nested object parsed by asCategory, and mapId comes from the nested
 * cemeteryGroup.cemeteryGroupId.
 */
fun ElementParseScope.asPoi(): Poi = properties {
    Poi(
        idLong = property("id").asLong(),
        name = property("name").asString(),
        imageUrl = propertyOrNull("image").asUrlOrNull(),
        location = property("location").asLocation(),
        category = property("category").asCategory(),
        info = propertyOrNull("info").asNotEmptyString(),
        mapId = property("cemeteryGroup") { objectParseScope.property("cemeteryGroupId") { MapId(asLong()) } }
    )
}

/**
 * categoryImage is optional here, so a missing or empty value becomes null.
 */
fun ElementParseScope.asCategory(): PoiCategory = properties {
    PoiCategory(
        idLong = property("categoryId").asLong(),
        name = property("categoryName").asString(),
        imageUrl = propertyOrNull("categoryImage").asUrlOrNull(),
    )
}

/**
 * Any Throwable from AppURL is handed to failParsing, so a bad URL is reported through this
 * scope's parsing error.
 */
private fun ElementParseScope.asUrl(): AppURL = try {
    AppURL(asString())
} catch (e: Throwable) {
    failParsing(e)
}

/**
 * Only an absent or empty value gives null; a non-empty string that AppURL rejects still goes to
 * failParsing.
 */
private fun ElementParseScope?.asUrlOrNull(): AppURL? = when {
    this == null -> null
    else -> try {
        asNotEmptyString()?.let { AppURL(it) }
    } catch (e: Throwable) {
        failParsing(e)
    }
}


/**
 * The area fields sit flat beside the cemetery fields and are grouped into AreaSummary.
 * cemeteryGeoArea must be present, but its content may still yield no geo area.
 */
fun ElementParseScope.asCemetery(): Cemetery = properties {
    Cemetery(
        id = property("cemeteryId") { CemeteryId(asLong()) },
        mapId = property("cemeteryGroupId") { MapId(asLong()) },
        name = property("cemeteryName").asString(),
        area = Cemetery.AreaSummary(
            id = property("areaId") { AreaId(asLong()) },
            name = property("areaName").asString(),
            sort = property("areaSort").asInt()
        ),
        cemeteryGeoArea = property("cemeteryGeoArea").asGeoAreaMultiPolygon()
    )
}


/**
 * Every field is optional; the JSON keys uuid and username map to uid and name.
 */
fun ElementParseScope.asUser(): user = properties {
    user(
        uid = propertyOrNull("uuid")?.asString(),
        email = propertyOrNull("email")?.asString(),
        image = propertyOrNull("image")?.asString(),
        name = propertyOrNull("username")?.asString()
    )
}


private fun ElementParseScope.asGeoAreaMultiPolygon(): PolygonGeoArea? = properties {
    // An array of polygons, each of which is an array of locations parsed by asLocation.
    val coordinates = propertyOrNull("coordinates") {
        arrayParseScopes
            .map { polygon ->
                with(polygon) {
                    arrayParseScopes.map { it.asLocation() }
                }
            }
    }
    // A missing coordinates field and an empty outer array both give null; otherwise all polygons
    // go to ofMultiple.
    if (coordinates == null) {
        null
    } else {
        coordinates
            .takeIf { it.isNotEmpty() }
            ?.let {
                PolygonGeoArea.ofMultiple(it)
            }
    }
}


/**
 * Cemetery ids go out as their raw longs, and dates use the dd/MM/yyyy format through
 * toJsonString.
 */
fun DeceasedSearchQuery.toJson(): JsonObject = jsonObjectOf(
    "cemeteryList" to cemeteryIds?.map { it.idLong },
    "fromDeceasedDate" to fromDeceasedDate?.toJsonString(),
    "toDeceasedDate" to toDeceasedDate?.toJsonString(),
    "firstName" to firstName,
    "lastName" to lastName,
    "regionId" to regionId?.idValue,
    "fatherName" to fatherName,
    "personalId" to personalId
)

/**
 * Missing deceased or similarDeceased arrays become empty lists, but results, cemeteries and
 * allowResults must be present.
 */
fun ElementParseScope.asDeceasedSearchResult(): DeceasedSearchResult = properties {
    DeceasedSearchResult(
        resultsCount = property("results").asInt(),
        deceased = propertyOrNull("deceased") {
            arrayParseScopes.map {
                it.asShortenedDeceased()
            }
        } ?: emptyList(),
        similarDeceased = propertyOrNull("similarDeceased") {
            arrayParseScopes.map {
                it.asShortenedDeceased()
            }
        } ?: emptyList(),
        detailedResultsCount = DetailedResultsCount.fromSummary(property("cemeteries") {
            arrayParseScopes.map {
                it.properties {
                    CemeterySelectionSummary(
                        areaId = property("areaId") { AreaId(asLong()) },
                        areaName = property("areaName").asString(),
                        areaSort = property("areaSort").asInt(),
                        cemeteryId = property("cemeteryId") { CemeteryId(asLong()) },
                        cemeteryName = property("cemeteryName").asString(),
                        resultsCount = property("results").asInt()
                    )
                }
            }
        }),
        allowResults = property("allowResults").asBoolean()
    )
}


/**
 * rectangleBounds is always null in models built by this parser.
 */
fun ElementParseScope.asMapInfo(): MapInfo = properties {
    MapInfo(
        mapId = property("mapId") { MapId(asLong()) },
        name = property("name").asString(),
        rectangleBounds = null
    )
}


/**
 * Reads a single ring of locations, not the nested polygon list that asGeoAreaMultiPolygon
 * expects, and coordinates must be present.
 */
fun ElementParseScope.asPolygonCoordinates(): PolygonGeoArea = properties {
    val coordinates = property("coordinates") {
        arrayParseScopes.map { it.asLocation() }
    }
    PolygonGeoArea.of(coordinates)
}


/**
 * Unlike asCategory, categoryImage is required here, and AppURL errors are not passed through
 * failParsing.
 */
fun ElementParseScope.asPoiCategory(): PoiCategory = properties {
    PoiCategory(
        idLong = property("categoryId").asLong(),
        name = property("categoryName").asString(),
        imageUrl = property("categoryImage") { AppURL(asString()) }
    )
}


fun ElementParseScope.asSyncCollection(): SyncCollection = properties {
    SyncCollection(
        property("urls") {
            arrayParseScopes
                .map { scope ->
                    with(scope) {
                        properties {
                            // A missing etag becomes an ETag holding the literal text "null".
                            property("url") { AppURL(asString()) } to (propertyOrNull("etag") {
                                ETag(asString())
                            } ?: ETag("null"))
                        }
                    }
                }
        }.toMap()
    )
}

fun ElementParseScope.asJaldazaMapboxMeta(): JaldazaMapboxMeta = properties {
    JaldazaMapboxMeta(
        styleURL = property("styleURL").asUrl(),
        buildings = propertyOrNull("buildings") {
            arrayParseScopes.map {
                it.properties {
                    JaldazaMapboxBuilding(
                        bounds = property("bounds").asJaldazaMapboxBounds(),
                        firstFloor = property("firstFloor").asInt(),
                        lastFloor = property("lastFloor").asInt()
                    )
                }
            }
        } ?: emptyList(),
        bounds = propertyOrNull("bounds")?.asJaldazaMapboxBounds()
    )
}

// Bounds arrive as [west, south, east, north].
private fun ElementParseScope.asJaldazaMapboxBounds(): JaldazaMapboxBounds = with(this) {
    // asDouble failures on any element go to failParsing.
    try {
        arrayParseScopes.map { it.asDouble() }
    } catch (e: Throwable) {
        failParsing(e)
    }
        .also {
            // The array must hold exactly four numbers; for [34.1, 31.5, 34.2, 31.6] southwest is
            // lat 31.5, lng 34.1 and northeast is lat 31.6, lng 34.2.
            require(it.size == 4) { "Expected 4 values, accepted: $it" }
        }.let { (w, s, e, n) ->
            JaldazaMapboxBounds(
                southwest = NavLocation(lat = s, lng = w),
                northeast = NavLocation(lat = n, lng = e)
            )
        }
}


/**
 * Writes the same keys that asDestinationQuery reads, with travelMode written as its enum name.
 */
private fun DestinationQuery.toJson(): JsonElement = jsonObjectOf(
    "mapId" to navMapId.toJson(),
    "destination" to destination.toJson(),
    "travelMode" to travelMode.name
)

/**
 * TravelMode.valueOf needs the exact enum name and throws IllegalArgumentException on any other
 * text.
 */
private fun ElementParseScope.asDestinationQuery(): DestinationQuery = properties {
    DestinationQuery(
        navMapId = property("mapId").asMapId(),
        destination = property("destination").asDesirePlace(),
        travelMode = property("travelMode") { TravelMode.valueOf(asString()) }
    )
}


/**
 * The id text is wrapped in RegionId, while iconUrl stays a plain string and is not checked as an
 * AppURL.
 */
fun ElementParseScope.asDisplayRegion(): DisplayRegion = properties {
    DisplayRegion(
        id = RegionId(property("id").asString()),
        name = property("name").asString(),
        iconUrl = propertyOrNull("iconUrl")?.asString(),
    )
}
