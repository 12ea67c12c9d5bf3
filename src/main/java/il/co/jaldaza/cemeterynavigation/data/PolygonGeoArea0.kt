/*
 * Holds a non-empty array of polygons as one geo area. Containment checks a combined bounding box
 * first, then any polygon. Distance is the minimum across polygons. A bounding circle is computed
 * lazily and cached on first access.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.metersTo

internal class PolygonGeoArea0(val polygons: Array<Polygon>) : PolygonGeoArea() {

    /**
     * Vertices of all polygons in array order, rebuilt on each call.
     */
    override fun allLocations(): Collection<NavLocation> =
            polygons.asIterable().map { it.locations }.flatten()

    override fun metersFrom(location: NavLocation): Double {
        // Shared scratch points, reused for every polygon
        val temp1 = MutableLatLng()
        val temp2 = MutableLatLng()
        // The scratch points are reused per polygon, since each call finishes before the next
        // starts.
        return polygons.map { polygon ->
            polygon.metersFrom(location, temp1, temp2)
        }.reduceOrNull { acc, dist -> if (acc > dist) dist else acc }!!
    }

    override fun contains(location: NavLocation) =
        location.let { loc ->
            bbox.contains(loc) &&
                    polygons.find {
                        it.contains(loc)
                    } != null
        }

    override fun toString(): String {
        val polygons = polygons.contentToString()
        return "PolygonGeoArea(polygons=$polygons)"
    }

    private lateinit var _center: NavLocation

    private var _radius: Double = 0.0
    private val bbox: BBox

    init {
        if (polygons.isEmpty()) throw IllegalArgumentException("GeoArea coordinates are empty.")

        // Each polygon's bbox corners suffice to bound all vertices.
        val bboxCalculator = LocationsBoundsCalculator().apply {
            polygons.forEach { polygon ->
                add(polygon.bbox.minLat, polygon.bbox.minLng)
                add(polygon.bbox.maxLat, polygon.bbox.maxLng)
            }
        }
        bbox = bboxCalculator.toBBox()
    }

    private fun calcCenterAndRadius() {
        // Runs once; _center being set marks the cache as filled.
        if (this::_center.isInitialized) return
        val bboxCalculator = LocationsBoundsCalculator().apply {
            polygons.forEach { polygon ->
                polygon.forEachPoint { x, y ->
                    add(x, y)
                }
            }
        }
        _center = bboxCalculator.getCenter()
        // Radius is the half-diagonal from the centre to the southwest corner.
        _radius = bboxCalculator.getCenter().metersTo(bboxCalculator.getSouthwest())
    }

    override val circle: CircularGeoArea
        get() {
            calcCenterAndRadius()
            return CircularGeoArea(_center, _radius)
        }
}
