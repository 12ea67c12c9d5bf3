/*
 * Converts GeoLocations to map Points through a MapProjection, singly, as a List or as a lazy
 * Sequence. Index 0 of the projected array becomes x and index 1 becomes y.
 */
package il.co.jaldaza.map.projections

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.geometry.Point

fun MapProjection.locationToMapPoint(geoLocation: GeoLocation): Point =
    locationToMap(geoLocation).let { doubles ->
        Point(doubles[0], doubles[1])
    }

fun List<GeoLocation>.map(mapProjection: MapProjection): List<Point> =
    map { mapProjection.locationToMapPoint(it) }

fun Sequence<GeoLocation>.map(mapProjection: MapProjection): Sequence<Point> =
    map(mapProjection::locationToMapPoint)
