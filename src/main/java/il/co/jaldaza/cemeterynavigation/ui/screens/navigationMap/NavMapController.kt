package il.co.jaldaza.cemeterynavigation.ui.screens.navigationMap

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.PolygonGeoArea
import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.mapdata.AbstractJSONObject
import il.co.jaldaza.mapdata.AndroidJSONObject
import il.co.jaldaza.mapdata.JaldazaMapData
import il.co.jaldaza.mapdata.stdlibJsonObject
import il.co.jaldaza.navigation.data.NavLocation

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.json.JSONObject

/**
 * Times a suspending action with wall-clock milliseconds and prints the duration tagged by key;
 * the action's result is returned unchanged.
 */
internal suspend fun <O, T> O.measure(key: Any?, action: suspend O.() -> T): T {
    val start = System.currentTimeMillis()
    val result = action()
    val time = System.currentTimeMillis() - start
    println("measure $key: ${time}ms")
    return result
}

/**
 * Takes mapBounds[0] and mapBounds[1] as opposite rectangle corners; fewer than two bounds throws.
 */
internal fun JaldazaMapData.getMapBoundsArea(): GeoArea =
    mapBounds.let { PolygonGeoArea.ofRectangle(it[0].toNavLocation(), it[1].toNavLocation()) }

private fun GeoLocation.toNavLocation(): NavLocation = NavLocation(lat, lng)

// Converts JSON elements to plain values: null, primitive content, map or collection
private fun JsonObject.asMapJsonObject(): AbstractJSONObject = stdlibJsonObject(this) {
    when (it) {
        // JSON null maps to Kotlin null and primitives to their string content, so numbers and
        // booleans arrive as text.
        JsonNull -> null
        is JsonPrimitive -> it.content
        is JsonObject -> it
        is JsonArray -> it
    }
}

private fun JSONObject.asMapJsonObject(): AbstractJSONObject = AndroidJSONObject(this)
