/*
 * Turns a map-description JSON object into a JaldazaMapData holding settings with a chosen
 * projection, shapes, app styles, floor areas and a background color. One JsonMapConverter2
 * instance is used for both style and shape conversion, and its collected errors become
 * shapesErrors, so styles must be parsed before the shapes that refer to them. Small
 * AbstractJSONObject helpers return a default (0.0, null, false, black or an empty list) when a
 * key has no value. A separate suspend step then fills in missing images through a caller-supplied
 * loader.
 */
package il.co.jaldaza.mapdata

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.geo.LocationsBoundsCalculator
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.IdentityMapProjection
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.map.OffsetScaleMapProjection
import il.co.jaldaza.map.Rectangle
import il.co.jaldaza.map.platform.BitmapCreator
import il.co.jaldaza.map.shapes.FloorArea
import il.co.jaldaza.map.shapes.MapStyle
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size

/**
 * For each id in missingImageIds, a bitmap already in images is reused and getImage is awaited
 * only otherwise; associateWith runs the loads one after another, not concurrently.
 */
suspend fun JaldazaMapData.fetchMissingImages(
    getImage: suspend (url: String) -> BitmapCreator
): JaldazaMapData {
    val images: Map<String, BitmapCreator> =
        missingImageIds.associateWith { url -> this.images[url] ?: getImage(url) }
    return withBitmapCreators(images)
}

internal fun parseJaldazaMapData(
    root: AbstractJSONObject
): JaldazaMapData {
    val converter = JsonMapConverter2()
    val mapSettings = root.getJSONObject("mapSettings").run {
        val northWest = getGeoLocation("northWest")
        val southEast = getGeoLocation("southEast")
        val minZoom = getInt("minZoom")
        val maxZoom = getInt("maxZoom")

        // With no projection the map uses offset web mercator; "linear" and "identity" pick their
        // own projection and any other projectionType throws.
        if (!hasNoValue("projection")) {
            getJSONObject("projection").run {
                when (val type = getString("projectionType")) {
                    "linear" -> {
                        // Missing offsets default to 0.0 and a missing scale to 1.0, so an empty
                        // projection object gives an unshifted, unscaled linear projection.
                        val projection = OffsetScaleMapProjection(
                            offsetX = getDouble0("offsetX"),
                            offsetY = getDouble0("offsetY"),
                            scale = getDoubleOrNull("scale") ?: 1.0,
                        )
                        MapSettings.create(northWest, southEast, minZoom, maxZoom, projection)
                    }
                    "identity" -> MapSettings.create(
                        northWest,
                        southEast,
                        minZoom,
                        maxZoom,
                        IdentityMapProjection
                    )

                    else -> throw IllegalArgumentException("unsupported projectionType '$type'")
                }
            }
        } else MapSettings.ofOffsetWebMercator(northWest, southEast, minZoom, maxZoom)
    }

    val backgroundColor = root.getColorOrNull("backgroundColor")

    // Entries whose conversion returns null are dropped. reduce is called only when a second style
    // arrives for a key already seen, so any duplicate id throws and single ids map straight to
    // their style. Because ids go through toLongKey, a numeric 5 and a string "5" count as the
    // same id.
    val styles: Map<Long, MapStyle> = root.getJSONObjectArray("styles") {
        it to converter.run { it.toMapStyle() }
    }.asSequence().mapNotNull { (_, style) -> style }.groupingBy { style ->
        style.id.toLongKey()
    }.reduce { key, _, _ ->
        throw JaldazaMapParsingException("Multiple styles with id '${key}'")
    }

    // Shapes look up their style references in styles, and shapes the converter returns as null
    // are left out.
    val shapes = root.getJSONObjectArray("shapes") {
        converter.run { it.toMapShape(styles) }
    }.filterNotNull()

    // appStyles is optional and is keyed by the id's string form, so duplicates are rejected here
    // as well.
    val appStyles: Map<String, MapStyle> = root.getJSONObjectArray0("appStyles") {
        converter.run { it.toMapStyle() }
    }.asSequence().filterNotNull().groupingBy { style ->
        style.id.toString()
    }.reduce { key, _, _ ->
        throw JaldazaMapParsingException("Multiple appStyles with id '${key}'")
    }

    val floorAreas = root.getJSONObjectArray0("floorAreas") {
        val loc1 = it.getGeoLocation("location1")
        val loc2 = it.getGeoLocation("location2")
        val firstFloor = it.getInt("firstFloor")
        // If lastFloor is below firstFloor the range is empty rather than an error.
        val floorRange = firstFloor..it.getInt("lastFloor")
        FloorArea(
            loc1,
            loc2,
            floorRange
        )
    }

    return JaldazaMapData(
        settings = mapSettings,
        shapes = shapes,
        shapesErrors = converter.errors,
        appStyles = appStyles,
        floorAreas = floorAreas,
        backgroundColor = backgroundColor,
    )
}

/**
 * Returns the northwest and southeast corners of the box spanned by the two points, whatever order
 * they are passed in.
 */
fun reorderNWSE(
    geoLocation1: GeoLocation, geoLocation2: GeoLocation,
): Pair<GeoLocation, GeoLocation> {
    val bounds = LocationsBoundsCalculator().apply {
        add(geoLocation1)
        add(geoLocation2)
    }
    return bounds.northWest to bounds.southEast
}

internal fun AbstractJSONObject.toArrowsMarker(): PolylineStyle.PolylineMarker{
    return PolylineStyle.PolylineMarker(
        imageId = getString("image"),
        imageBounds = Rectangle.ofSize(
            width = getDouble("imageWidth"),
            height = getDouble("imageHeight"),
            pivotX = getDouble("imagePivotX"),
            pivotY = getDouble("imagePivotY"),
        ),
        stride = getDouble("layoutStride"),
        offset = getDouble("layoutOffset"),
        minZoomLevel = getInt("minZoom"),
        maxZoomLevel = getInt("maxZoom")
    )
}

/**
 * Collapses runs of equal adjacent elements to their first element, so [a, a, b, a] becomes [a, b,
 * a]; equal elements that are not adjacent are kept.
 */
internal fun <E> List<E>.withoutSequentialDuplications(): List<E> {
    if (isEmpty()) return emptyList()
    val filtered = mutableListOf<E>()
    var last = this.first()
    filtered += last
    for (i in 1 until size) {
        val curr = this[i]
        if (curr == last) {
            continue
        }
        filtered += curr
        last = curr
    }
    return filtered
}

internal fun AbstractJSONObject.getGeoLocation(name: String): GeoLocation {
    return getJSONObject(name).toGeoLocation()
}

/**
 * The latitude is read from "lat" and the longitude from the "lon" key.
 */
internal fun AbstractJSONObject.toGeoLocation(): GeoLocation {
    return GeoLocation(
        lat = getDouble("lat"),
        lng = getDouble("lon"),
    )
}

/**
 * Treats an absent array key as an empty list, for sections that are optional in the JSON.
 */
private fun <T> AbstractJSONObject.getJSONObjectArray0(
    key: String,
    transform: (AbstractJSONObject) -> T,
): List<T> {
    return if (hasNoValue(key)) emptyList() else getJSONObjectArray(key, transform)
}

internal fun AbstractJSONObject.getStringOrNull(key: String): String? {
    return if (hasNoValue(key)) null else getString(key)
}

internal fun AbstractJSONObject.getIntOrNull(key: String): Int? {
    return if (hasNoValue(key)) null else getInt(key)
}

internal fun AbstractJSONObject.getBooleanOrFalse(key: String): Boolean {
    return if (hasNoValue(key)) false else getBoolean(key)
}

private inline fun AbstractJSONObject.getFloat0(key: String): Float {
    return getDouble0(key).toFloat()
}

internal inline fun AbstractJSONObject.getDouble0(key: String): Double {
    return if (hasNoValue(key)) 0.0 else getDouble(key)
}

private inline fun AbstractJSONObject.getDoubleOrNull(key: String): Double? {
    return if (hasNoValue(key)) null else getDouble(key)
}

/**
 * Falls back to black when the color key has no value.
 */
internal fun AbstractJSONObject.getColor0(colorKey: String, opacityKey: String? = null): Color {
    return getColorOrNull(colorKey, opacityKey) ?: Color.BLACK
}

/**
 * "fixed" takes only a size, "scaled" also takes a zoom level, and any other sizeType throws.
 */
internal fun AbstractJSONObject.getSize(key: String): Size {
    return getJSONObject(key).run {
        when (val type = getString("sizeType")) {
            "fixed" -> Size.fixed(getDouble("size"))
            "scaled" -> Size.scaled(
                size = getDouble("size"),
                level = getInt("zoom"),
            )

            else -> throw IllegalArgumentException("unsupported sizeType '$type'")
        }
    }
}

internal inline fun AbstractJSONObject.getSize(key: String, default: Size): Size {
    return if (!hasNoValue(key)) getSize(key) else default
}

/**
 * The first character of the string is dropped and the rest is read as base-16 RGB, so "#FF0000"
 * gives "FF0000", which is 16711680. An empty value is parsed as zero, a one-character value
 * throws, and non-hex text makes toInt throw NumberFormatException.
 */
private fun AbstractJSONObject.getColorOrNull(colorKey: String, opacityKey: String? = null): Color? {
    val rgbHex = if (!hasNoValue(colorKey)) getString(colorKey)
        .let {
            if (it.isEmpty()) {
                "0"
            } else if (it.length < 2) {
                throw IllegalArgumentException("The value of key '$colorKey' is not a color. value: '$it'")
            } else it.drop(1)
        }
    else return null
    val rgb = rgbHex.toInt(16)
    // Opacity is read only when ALLOW_OPACITY is set, an opacity key is given and that key has a
    // value; in every other case the color is opaque.
    val opacity = if (ALLOW_OPACITY && opacityKey != null && !hasNoValue(opacityKey)) {
        getFloat(opacityKey)
    } else {
        1f
    }
    return Color.fromRGB(rgb, opacity)
}

private const val TAG = "MapJsonParsing"

private const val MARKER_Z_VALUE = 10_000

// While false, opacity keys are ignored and colors are fully opaque.
private val ALLOW_OPACITY = false

/**
 * Null fails the require check with IllegalArgumentException. Numbers are truncated, so 3.7
 * becomes 3, and anything else is parsed from its string form, which throws NumberFormatException
 * unless that form is an integer.
 */
private fun Any?.toLongKey(): Long {
    require(this != null) { "Cannot convert null to Long" }
    return (this as? Number)?.toLong() ?: toString().toLong()
}

/**
 * Groups the elements by key. Keys holding two or more elements are passed to onMultiple, which
 * either picks one element or throws, and keys holding exactly one element keep it as is.
 */
private fun <T, K> Sequence<T>.associateDistinctiveBy(
    keySelector: (T) -> K,
    onMultiple: (K, List<T>) -> T,
): Map<K, T> {
    return groupBy(keySelector).mapValues { (key, list) ->
        if (list.size >= 2) onMultiple(key, list) else list.single()
    }.toMap()
}
