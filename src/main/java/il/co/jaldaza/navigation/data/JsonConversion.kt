/*
 * Converts navigation models (locations, routes, travel data, places and map ids) to and from JSON
 * through the docserial parse scopes and converters. Parsing runs top-down: asTravelData reads a
 * route, and the route reads place references, point locations, edges, events and steps, each
 * inside its own nested object scope. The toJson extensions mirror that shape when writing.
 * Polymorphic values are picked by a string discriminator field through discriminate, option and
 * result chains. Failures inside a property are rethrown with failParsing on that property's
 * scope, so the error is reported at the offending element.
 */
package il.co.jaldaza.navigation.data

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.PrimitiveConverters
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.objectJsonConverter
import il.co.jaldaza.docserial.json.property
import il.co.jaldaza.docserial.json.propertyOrNull
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.docserial.parse.ObjectParseScope
import il.co.jaldaza.docserial.parse.list
import il.co.jaldaza.docserial.parse.withObjectParseScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The JSON key "lon" maps to the lng property. "floor" is optional, so a missing key gives a null
 * floor instead of an error.
 */
private val locationConverter = objectJsonConverter<NavLocation> {
    val lat = property("lat", NavLocation::lat, PrimitiveConverters.double)
    val lng = property("lon", NavLocation::lng, PrimitiveConverters.double)
    val floor = propertyOrNull("floor", NavLocation::floor, PrimitiveConverters.int)
    creation {
        NavLocation(lat(), lng(), floor())
    }
}

fun NavLocation.toJson() = locationConverter.toJson(this)

fun ElementParseScope.asLocation(): NavLocation = locationConverter.parseJson(this)

/**
 * Builds a SignalLocation from four required doubles. A missing key fails in property, before the
 * object is created.
 */
fun ElementParseScope.asAccuracyLocation(): AccuracyLocation = withObjectParseScope {
    SignalLocation(
        property("lat").asDouble(),
        property("lon").asDouble(),
        property("alt").asDouble(),
        property("accuracy").asDouble(),
    )
}

/**
 * Writes the same four keys that asAccuracyLocation reads, so all four values survive a
 * write-then-parse round trip.
 */
fun AccuracyLocation.toJson(): JsonElement {
    return jsonObjectOf(
        "lat" to lat,
        "lon" to lng,
        "alt" to alt,
        "accuracy" to accuracy,
    )
}

/**
 * Events whose type asRouteEvent does not recognise come back as null and are dropped by
 * filterNotNull, so they don't fail the route. Points, edges and steps have no such fallback.
 */
fun ElementParseScope.asRoute(): Route = withObjectParseScope {
    val origin = property("origin").asPlaceReference()
    val destination = property("destination").asPlaceReference()
    val pointsLocations = property("pointsLocations")
        .list { asLocation() }
    val edges = property("edges")
        .list { asRouteEdgeProperties() }
    val events = property("events")
        .list {
            withObjectParseScope {
                val atPoint = property("atPoint").asRoutePoint()
                // Returning null from the object scope makes the whole event entry null, and it is
                // filtered out below.
                val event = property("event").asRouteEvent() ?: return@withObjectParseScope null
                Route.PointedEvent(atPoint, event)
            }
        }
        .filterNotNull()
    val distinctionTitle = propertyOrNull("distinctionTitle")?.asString()
    // Duplicate points are reported against the "steps" element itself
    val directions = property("steps").let { steps ->
        try {
            // The catch covers every Throwable, not only duplicates. A malformed toPoint or
            // direction inside any step is also reported at "steps".
            steps
                .list {
                    withObjectParseScope {
                        val toPoint = property("toPoint").asRoutePoint()
                        val direction = property("direction").asDirection()
                        toPoint to direction
                    }
                }
                .toMapDistinctKeys("point", "steps")
        } catch (e: Throwable) {
            steps.failParsing(e)
        }
    }
    // The parking point is optional and stays null when the key is absent.
    val parkingPoint = propertyOrNull("parkingPoint")?.asRoutePoint()
    Route(origin, destination, pointsLocations, edges, directions, events, distinctionTitle, parkingPoint)
}

/**
 * Any exception from asDouble or from the RoutePoint constructor is rethrown through failParsing
 * on this element.
 */
private fun ElementParseScope.asRoutePoint(): RoutePoint = try {
    RoutePoint(asDouble())
} catch (e: Throwable) {
    failParsing(e)
}

/**
 * Only "Instruction" is recognised. Any other eventType yields null rather than an error. The
 * eventType field itself must still be present and be a string.
 */
fun ElementParseScope.asRouteEvent(): RouteEvent? = withObjectParseScope {
    discriminate("eventType")
        .option("Instruction") {
            InstructionEvent(
                property("audioUrls").list { asString() },
                propertyOrNull("description")?.asString(),
            )
        }
        .resultOrElse { null }
}

/**
 * Reads the discriminator value eagerly, so a missing field fails before any option runs. The
 * result type starts as Nothing so that option can widen it.
 */
private fun ObjectParseScope.discriminate(discriminator: String) = DiscriminationResult<String, Nothing>(
    discriminator,
    property(discriminator).asString(),
)

/**
 * When check(value) holds, runs action and stores its value with withResult. Otherwise it returns
 * the same instance, cast to the wider result type. Because the function is inline, action can use
 * the caller's scope receivers.
 */
inline fun <S, T> DiscriminationResult<S, out T>.option(
    value: S,
    action: () -> T,
): DiscriminationResult<S, T> {
    // The cast is unchecked because the receiver's result type is out-projected.
    @Suppress("UNCHECKED_CAST")
    if (this.check(value)) return withResult(action())
    else return this as DiscriminationResult<S, T>
}

/**
 * Returns the alternative when no option stored a result.
 */
inline fun <T> DiscriminationResult<*, out T>.resultOrElse(alternative: () -> T): T = if (hasResult()) result() else alternative()

/**
 * Groups the pairs by their first component, failing when the same key appears more than once.
 */
private fun <K, V> Iterable<Pair<K, V>>.toMapDistinctKeys(
    keyName: String = "key",
    valuesName: String = "values",
): Map<K, V> = groupingBy { it.first }.aggregate { key, _, element, first ->
    require(first) { "Multiple $valuesName accepted for $keyName $key." }
    // aggregate passes first=true only for the first element of each key, and require rejects any
    // later one. For example, the pairs (0.5, a) and (0.5, b) fail with "Multiple steps accepted
    // for point 0.5.". The accumulator is never read.
    element.second
}

/**
 * enumValueOf needs an exact constant name. A wrong name or a non-string value is reported at this
 * element.
 */
inline fun <reified E: Enum<E>> ElementParseScope.asEnumValue(): E = try {
    enumValueOf<E>(asString())
} catch (e: Throwable) {
    failParsing(e)
}

/**
 * Shares edgePropertiesJsonConverter with the writer, so both sides use the same keys.
 */
fun ElementParseScope.asRouteEdgeProperties(): Route.EdgeProperties = edgePropertiesJsonConverter.parseJson(this)

/**
 * Ends with result() instead of resultOrElse, so this parser has no null fallback, unlike
 * asRouteEvent.
 */
fun ElementParseScope.asDirection(): NavigationDirection = withObjectParseScope {
    discriminate("directionType")
        .option("Progress") {
            NavigationDirection.Progress(
                property("text").asString(),
                propertyOrNull("iconUrl")?.let { iconUrl ->
                    try {
                        // Errors in an optional iconUrl are reported at the iconUrl element rather
                        // than the direction object.
                        iconUrl.asString()
                    } catch (e: Throwable) {
                        iconUrl.failParsing(e)
                    }
                },
            )
        }.option("Fixed") {
            // A missing subtitle defaults to "", so Fixed is always built with a non-null
            // subtitle.
            NavigationDirection.Fixed(
                property("title").asString(),
                propertyOrNull("subtitle")?.asString() ?: ""
            )
        }.option("Building") {
            // Here subtitle is required. The optional buildingId must be a long, and it is wrapped
            // in BuildingId.
            BuildingDirection(
                property("title").asString(),
                property("subtitle").asString(),
                property("arrivalAction").asBoolean(),
                propertyOrNull("buildingId")?.let {
                    try {
                        BuildingId(it.asLong())
                    } catch (e: Throwable) {
                        it.failParsing(e)
                    }
                },
            )
        }.option("Parking") {
            ParkingDirection()
        }
        .result()
}

/**
 * Any parsed DesirePlace that is not a PlaceReference throws ClassCastException here, outside
 * failParsing.
 */
private fun ElementParseScope.asPlaceReference(): PlaceReference = asDesirePlace() as PlaceReference

/**
 * Also writes endPoint and totalDistance, which asRoute does not read back. Route points are
 * written as their fracPoint.
 */
fun Route.toJson(): JsonElement {
    val pointsLocationsJson = pointsLocations.map { it.toJson() }
    // Edges take the route so they can look up cumulative distances at their point indices.
    val edgesJson = edges.map { it.toJson(this) }
    val stepsJson = directions.map { (point, direction) ->
        jsonObjectOf(
            "toPoint" to point.fracPoint,
            "direction" to direction.toJson(),
        )
    }
    val eventsJson = events.map { (point, event) ->
        jsonObjectOf(
            "atPoint" to point.fracPoint,
            "event" to event.toJson(),
        )
    }
    return jsonObjectOf(
        "origin" to origin.toJson(),
        "destination" to destination.toJson(),
        "endPoint" to endPoint.fracPoint,
        "pointsLocations" to pointsLocationsJson,
        "edges" to edgesJson,
        "steps" to stepsJson,
        "events" to eventsJson,
        "parkingPoint" to parkingPoint?.fracPoint,
        "distinctionTitle" to distinctionTitle,
        "totalDistance" to totalDistance,
    )
}

/**
 * The when has a single branch, InstructionEvent, and it matches the only eventType that
 * asRouteEvent accepts.
 */
private fun RouteEvent.toJson(): JsonElement {
    return when (this) {
        is InstructionEvent -> jsonObjectOf(
            "eventType" to "Instruction",
            "audioUrls" to audioUrls.map { it.toString() },
            "description" to description,
        )
    }
}

private fun NavigationDirection.toJson(): JsonElement = when (this) {
    is NavigationDirection.Progress -> jsonObjectOf(
        "directionType" to "Progress",
        "text" to text,
        "iconUrl" to iconUrl?.toJson(),
    )
    is NavigationDirection.Fixed -> jsonObjectOf(
        "directionType" to "Fixed",
        "title" to title,
        "subtitle" to subtitle,
    )
    is ParkingDirection -> jsonObjectOf(
        "directionType" to "Parking",
    )
    is BuildingDirection -> jsonObjectOf(
        "directionType" to "Building",
        "title" to title,
        "subtitle" to subtitle,
        "arrivalAction" to arrivalAction,
    )
}

private fun String.toJson(): String = toString()

/**
 * Merges the edge's property fields with its index, distance and length fields into one object.
 * Map.plus keeps the later value for any repeated key.
 */
private fun Route.Edge.toJson(route: Route): JsonElement {
    return JsonObject(
        edgePropertiesJsonConverter.toJson(properties).jsonObject + arrayOf(
            "fromPoint" to JsonPrimitive(fromPointIndex),
            "toPoint" to JsonPrimitive(toPointIndex),
            "fromDistance" to JsonPrimitive(route.distanceAt(fromPointIndex)),
            "toDistance" to JsonPrimitive(route.distanceAt(toPointIndex)),
            "length" to JsonPrimitive(length),
        )
    )
}

private val edgePropertiesJsonConverter = objectJsonConverter<Route.EdgeProperties> {
    val duration = property("duration", Route.EdgeProperties::duration, PrimitiveConverters.double)
    // The edge type is written by enum name. valueOf throws for an unknown name, for example one
    // in a different letter case.
    val edgeType = property("edgeType", Route.EdgeProperties::edgeType, object : JsonConverter<Route.EdgeType> {
        override fun toJson(value: Route.EdgeType): JsonElement = JsonPrimitive(value.name)
        override fun parseJson(scope: ElementParseScope): Route.EdgeType = Route.EdgeType.valueOf(scope.asString())
    })
    val floor = propertyOrNull("floor", Route.EdgeProperties::floor, PrimitiveConverters.int)
    creation {
        Route.EdgeProperties(duration(), edgeType(), floor())
    }
}

/**
 * All four fields are required. Note that the desireDestination key is not restricted to place
 * references, unlike route origin and destination.
 */
fun ElementParseScope.asTravelData(): TravelData = withObjectParseScope {
    val travelMode = property("travelMode").asEnumValue<TravelMode>()
    val mapId = property("mapId").asMapId()
    val destination = property("desireDestination").asDesirePlace()
    val route = property("route").asRoute()
    TravelData(mapId, travelMode, destination, route)
}

fun TravelData.toJson(): JsonElement = jsonObjectOf(
    "travelMode" to travelMode.name,
    "mapId" to navMapId.toJson(),
    "desireDestination" to desireDestination.toJson(),
    "route" to route.toJson(),
)

/**
 * visit takes one lambda per place kind. Each branch writes the placeType value that asDesirePlace
 * uses to select it.
 */
fun DesirePlace.toJson(): JsonElement = visit(
    { gateRef -> jsonObjectOf(
        "placeType" to "Gate",
        "mapId" to gateRef.mapId.toJson(),
    ) },
    { labeledLocation -> jsonObjectOf(
        "placeType" to "Location",
        "location" to labeledLocation.location.toJson(),
        "label" to labeledLocation.label,
        "floorId" to labeledLocation.floorId,
    ) },
    { ref -> jsonObjectOf(
        "placeType" to "Reference",
        "refId" to ref.refId,
        "refType" to ref.refType,
    ) },
)

/**
 * Each placeType selects its own required and optional fields. label and floorId are optional for
 * "Location".
 */
fun ElementParseScope.asDesirePlace(): DesirePlace = withObjectParseScope {
    discriminate("placeType")
        .option("Reference") {
            IdPlaceReference(
                property("refType").asString(),
                property("refId").asString(),
            )
        }.option("Location") {
            LabeledLocation(
                property("location").asLocation(),
                propertyOrNull("label")?.asString(),
                propertyOrNull("floorId")?.asLong(),
            )
        }.option("Gate") {
            GateRef(
                property("mapId").asMapId()
            )
        }
        .result()
}

/**
 * The map id is stored as a bare JSON number.
 */
fun ElementParseScope.asMapId(): MapId = MapId(asLong())

fun MapId.toJson(): JsonElement = JsonPrimitive(idValue)

fun main() {
    // No floor is passed, so the printed object's floor comes from the converter's handling of a
    // null optional property.
    val element = NavLocation(1.0, 2.0).toJson()
    println(element)
}
