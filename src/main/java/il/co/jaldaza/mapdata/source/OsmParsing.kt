/*
 * Parses an OSM XML text into elements and reads its bounding box. It then combines the derived
 * map settings, the shapes from osmShapes and a tile URL list into JaldazaMapData. The Context
 * overload opens the asset and closes it after the stream overload has read it.
 */
package il.co.jaldaza.mapdata.source

import android.content.Context

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.MapSettings
import il.co.jaldaza.mapdata.JaldazaMapData

import info.pavie.basicosmparser.controller.OSMParser

internal object OsmParsing {

    val filename = "map.osm"

    val fullFilename =
        "app/src/main/assets/$filename"

    internal fun osmMapSettings(northWest: GeoLocation, southEast: GeoLocation): MapSettings {
        return MapSettings.ofOffsetWebMercator(northWest, southEast, 15, 22)
    }

    fun parseOsmMapData(context: Context): JaldazaMapData {
        // Qualified so that it reaches the top-level InputStream overload rather than this
        // object's own members.
        return context.assets.open(filename).use { input -> il.co.jaldaza.mapdata.source.parseOsmMapData(input) }
    }

    fun parseOsmMapData(textFile: String): JaldazaMapData {
        // Sets a JVM-wide property before parsing, so SAX reader lookups through
        // org.xml.sax.driver resolve to the XmlPull SAX2 driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver")
        val osmData = OSMParser().parse(textFile)

        val boundsRegex =
            "<bounds minlat=\"(.*)\" minlon=\"(.*)\" maxlat=\"(.*)\" maxlon=\"(.*)\"/>".toRegex()
        // Scans the raw text a second time; the first line holding the whole bounds tag wins.
        // minlat 32.0, minlon 34.8, maxlat 32.1, maxlon 34.9 give northWest (32.1, 34.8) and
        // southEast (32.0, 34.9).
        val (northWest, southEast) = textFile.lineSequence().mapNotNull { line ->
            boundsRegex.find(line)?.groupValues?.drop(1)?.let {
                val (a, b, c, d) = it.map { string -> string.toDouble() }
                GeoLocation(c, b) to GeoLocation(a, d)
            }
        }.firstOrNull() ?: throw RuntimeException("Cannot find <bounds .../> in the OSM map.")

        val mapSettings = osmMapSettings(northWest, southEast)

        // Add tiles
        val mapTilesUrls = listOf(
            poi1,
        )
        val shapes = osmShapes(osmData)

        return JaldazaMapData.create(mapSettings, shapes, mapTilesUrls)
    }

}
