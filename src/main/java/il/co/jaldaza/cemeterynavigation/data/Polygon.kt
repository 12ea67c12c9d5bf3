/*
 * Stores a polygon's vertices as interleaved latitude/longitude doubles with a precomputed
 * bounding box. It answers point-in-polygon tests by even-odd ray casting. It measures distance to
 * the boundary, which is zero inside and otherwise the minimum over all edges, using two
 * caller-supplied mutable points as scratch.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.NavLocation
import kotlin.math.abs

internal class Polygon(locations: List<NavLocation>) {

    val bbox: BBox

    /**
     * Layout is lat0, lng0, lat1, lng1, ...; vertex i sits at indices 2i and 2i+1.
     */
    private val verticesFlat: DoubleArray

    val verticesCount: Int

    init {
        val bboxCalculator =LocationsBoundsCalculator()
        locations.forEach { (lat, lng) -> bboxCalculator.add(lat, lng) }
        bbox = bboxCalculator.toBBox()
        this.verticesFlat = DoubleArray(locations.size * 2) {
            val location = locations[it / 2]
            if (it %2 == 0) location.lat
            else location.lng
        }
        verticesCount = verticesFlat.size / 2
    }

    /**
     * x is latitude and y is longitude, the order locations uses to rebuild NavLocations.
     */
    fun x(i: Int) = verticesFlat[i * 2]
    fun y(i: Int) = verticesFlat[i * 2 + 1]

    // Index of the vertex preceding i, wrapping around to the last one.
    private fun nextIndex(i: Int) = (if (i != 0) i else verticesCount) - 1

    val locations: List<NavLocation> get() = buildList(verticesCount) {
        for (i in 0 until verticesCount) {
            add(NavLocation(x(i), y(i)))
        }
    }

    // Even-odd ray casting test.
    fun contains(x: Double, y: Double): Boolean {
        var isInside = false
        for (i in 0 until verticesFlat.size / 2) {
            // j is the previous vertex, so the last-to-first edge closes the ring.
            val j = if (i == 0) verticesFlat.size / 2 - 1 else i - 1
            val yi = verticesFlat[i*2 + 1]
            val yj = verticesFlat[j*2 + 1]
            // An edge counts only if it straddles the line at y, and it toggles when the point
            // lies before the crossing: edge (2,0)-(2,4) and point (1,1) cross at x=2, and 1<2
            // toggles.
            if ((yi > y) != (yj > y)
                && x < (
                        verticesFlat[j*2] -
                                verticesFlat[i*2]
                        ) * (y - yi) /
                (yj - yi) + verticesFlat[i*2]) isInside = !isInside
        }
        return isInside
    }
    fun contains(point: LatLng): Boolean = contains(point.component1(), point.component2())

    fun metersFrom(point: LatLng, temp1: MutableLatLng, temp2: MutableLatLng): Double {
        if (contains(point)) {
            return 0.0
        }
        class TempPoints {
            /**
             * Both helpers return the scratch point they overwrite, so start and end hold only
             * until the next edge.
             */
            fun startLatLon(i: Int) = temp1.set(x(i), y(i))
            fun endLatLon(i: Int) = temp2.set(x(i), y(i))
        }
        val tempPoints = TempPoints()

        return (0 until verticesCount)
                .map { i ->
                    val start = tempPoints.startLatLon(nextIndex(i))
                    val end = tempPoints.endLatLon(i)
                    val atd = abs(point.alongTrackDistanceTo(start, end))
                    val endRealDistance = start.distanceTo(end)
                    // Clamp then divide gives a fraction of the edge: on a 100 m edge, 40 gives
                    // 0.4 and 130 clamps to 1.0, the end vertex.
                    val dAtd = atd.coerceIn(0.0, endRealDistance) / endRealDistance
                    point.distanceTo(start.intermediatePointTo(end, dAtd, out = end))
                }.reduceOrNull { acc, dist -> if (acc > dist) dist else acc }!!
    }

    override fun toString() =
        verticesFlat.asSequence().chunked(2).joinToString(prefix = "Polygon(", postfix = ")") { (x, y) ->
            "($x,$y)"
        }

    inline fun forEachPoint(action: (x: Double, y: Double) -> Unit) {
        for (i in 0 until this.verticesCount) {
            action(x(i), y(i))
        }
    }
}
