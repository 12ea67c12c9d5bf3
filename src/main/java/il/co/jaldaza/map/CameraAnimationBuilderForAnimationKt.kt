/*
 * Projects geographic points to map bounds and computes a zoom that fits a rectangle inside a
 * padded view.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.geometry.boundsRectangleOf
import il.co.jaldaza.map.projections.locationToMapPoint

fun boundsRectangleOf(locations: Iterable<GeoLocation>, mapProjection: MapProjection): Rectangle = boundsRectangleOf(locations.asSequence().map { mapProjection.locationToMapPoint(it) }.asIterable())

/**
 * Padding is removed from both sides. Example: a 1000×600 view, padding 50 and a 450×100 rectangle
 * give min(900/450, 500/100) = 2.
 */
fun Rectangle.getFitBoundsZoom(viewWidth: Double, viewHeight: Double, padding: Double) = Math.min((viewWidth - padding * 2) / width, (viewHeight - padding * 2) / height)

const val TILT_MIN = 0.0f
const val TILT_MAX = 45.0f
