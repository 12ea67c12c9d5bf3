/*
 * Parses a building, its floors and its GeoJSON outline from element parse scopes. It also turns a
 * LatLng into a labeled location tied to an optional floor. Every parser wraps its work in
 * parsing, so any exception thrown there is handed to failParsing, including those from nested
 * scopes.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.BuildingId
import il.co.jaldaza.navigation.data.LabeledLocation
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.NavLocation

sealed class Floor {
    abstract val floorId: Long?
    abstract val floorIndex: Int?
}

/**
 * With a null floor, both the floor index and the floor id are null.
 */
fun LatLng.toLabeledLocation(label: String, floor: Floor?): LabeledLocation =
    LabeledLocation(
        NavLocation(lat = lat, lng = lng, floor = floor?.floorIndex),
        label,
        floor?.floorId
    )

/**
 * Runs [block] on this scope and reports any failure through [ElementParseScope.failParsing].
 */
private inline fun <T> ElementParseScope.parsing(block: ElementParseScope.() -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        // The value of failParsing stands in for the block's result.
        failParsing(e)
    }

fun ElementParseScope.asNavigationBuilding(): Building = parsing {
    val scope = objectParseScope
    Building(
        id = scope.property("buildingId").parsing { BuildingId(asLong()) },
        bounds = scope.property("bounds").asGeoJsonPolygon(),
        floors = scope.property("floors").parsing {
            // Each floor element is parsed in its own scope, so a failure is reported against that
            // element.
            arrayParseScopes.map { floor -> floor.parsing { asFloor() } }
        }
    )
}

private fun ElementParseScope.asFloor(): InsideFloor = parsing {
    val scope = objectParseScope
    InsideFloor(
        floorId = scope.property("floorId").asLong(),
        floorIndex = scope.property("floor").asInt()
    )
}

/**
 * An empty ring list makes first() throw, and the outer parsing block catches that.
 */
private fun ElementParseScope.asGeoJsonPolygon(): PolygonGeoArea =
    PolygonGeoArea.of(
        parsing {
            // Every ring is parsed, only the outer (first) one is used
            objectParseScope.property("coordinates")
                .parsing {
                    arrayParseScopes.map { ring ->
                        ring.parsing {
                            parsing {
                                arrayParseScopes.map { point -> point.parsing { asGeoJsonCoordinates() } }
                            }
                        }
                    }
                }
                .first()
        }
    )

private fun ElementParseScope.asGeoJsonCoordinates(): NavLocation = parsing {
    val coordinates = parsing { arrayParseScopes.map { value -> value.parsing { asDouble() } } }
    // For [35.2, 31.7] this yields lat 31.7 and lng 35.2. Values past the second, such as
    // altitude, are ignored. A failed require is caught by the enclosing parsing.
    require(coordinates.size >= 2) { "GeoJson coordinates must have at lease 2 element." }
    // GeoJson order is longitude, latitude
    NavLocation(lat = coordinates[1], lng = coordinates[0])
}
