/*
 * Converts parsed OSM elements into drawable map shapes, and passes a stream's full text to
 * OsmParsing. osmShapes keeps only ways and asks styles.byTags for each way's style; the style's
 * runtime type decides between a polyline and a polygon. Named polygons also get a text label at
 * the mean of their nodes. One fixed marker comes first, and markers and labels take click ids
 * from a counter local to each call.
 */
package il.co.jaldaza.mapdata.source

import android.util.Log

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.Color
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.PolygonStyle
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.PolylineStyle
import il.co.jaldaza.map.shapes.Size
import il.co.jaldaza.map.shapes.TextShape
import il.co.jaldaza.map.shapes.TextStyle
import il.co.jaldaza.mapdata.JaldazaMapData

import info.pavie.basicosmparser.model.Element
import info.pavie.basicosmparser.model.Way

import java.io.InputStream

private const val TAG = "OSMShapeParser"

/**
 * Relative order: buildings rank above land use, lines above both, and markers and labels above
 * everything.
 */
internal const val Z_VALUE_POLYGON = 20
internal const val Z_VALUE_POLYGON_BUILDINGS = 30
internal const val Z_VALUE_POLYLINE = 40
internal const val Z_VALUE_MARKER = 300

internal val poi1 =
    "https://upload.wikimedia.org/wikipedia/commons/thumb/4/47/PNG_transparency_demonstration_1.png/193px-PNG_transparency_demonstration_1.png"

internal fun fixed(pixels: Double) = Size.fixed(pixels)

/**
 * Packs an opaque ARGB int; rgb(165, 42, 42) gives 0xFFA52A2A. Components are not masked, so each
 * must lie in 0..255 or it spills into the neighbouring channel.
 */
internal fun rgb(red: Int, green: Int, blue: Int): Color = Color.fromARGB(0xFF_00_00_00.toInt() or (red shl 16) or
        (green shl 8) or blue)

/**
 * Reads the whole stream as UTF-8 text and does not close it; closing is the caller's job.
 */
fun parseOsmMapData(inputStream: InputStream): JaldazaMapData =
    OsmParsing.parseOsmMapData(inputStream.bufferedReader().readText())


internal fun osmShapes(osmData: Map<String, Element>): List<MapShape> {
    val ways = osmData.values.filterIsInstance<Way>()
    // Starts at 123_123 * 1_000_000 = 123123000000, so the first id issued is 123123000001; every
    // osmShapes call restarts the sequence.
    var clickIdCounter = 123_123 * 1_000_000L
    fun nextClickId(): Long {
        clickIdCounter += 1
        return clickIdCounter
    }
    // Takes the plain mean of the vertices, not the area centroid; an empty list yields NaN from
    // 0.0 / 0.
    fun centroid(locations: List<GeoLocation>): GeoLocation {
        var lat = 0.0
        var lon = 0.0
        for ((latitude, longitude) in locations) {
            lat += latitude
            lon += longitude
        }
        return GeoLocation(lat / locations.size, lon / locations.size)
    }
    // Sized for up to two shapes per way (polygon plus label); this is only an initial capacity.
    return ArrayList<MapShape>(ways.size * 2).apply {
        // Add the markers
        add(MarkerShape(styles.poi1MarkerStyle, GeoLocation(32.069872, 34.909888), nextClickId()))

        val city2textStyle = with(TextStyle.Builder()) {
            zIndex = Z_VALUE_MARKER
            size = 12.0
            color = Color.BLACK
            build()
        }

        for (way in ways) {
            val nodes = way.nodes.map { GeoLocation(it.lat, it.lon) }
            val tags = way.tags
            val style = styles.byTags(tags)
            val name = tags["name"]
            // Polylines get no click id and no label, even when the way has a name.
            when (style) {
                is PolylineStyle -> {
                    add(PolylineShape(style, nodes))
                }
                is PolygonStyle -> {
                    // Keeps only the digits of the way id, so a hypothetical "w123" becomes 123;
                    // an id with no digits, or one too large for Long, gives null.
                    val id = way.id.filter { it.isDigit() }.toLongOrNull()
                    add(PolygonShape(style, nodes, id))
                    if (name != null){
                        add(TextShape(city2textStyle, centroid(nodes), name, 0.0, nextClickId()))
                    }
                }
                null -> {}
                else -> Log.e(TAG, "Cannot add style of $style")
            }
        }

    }
}
