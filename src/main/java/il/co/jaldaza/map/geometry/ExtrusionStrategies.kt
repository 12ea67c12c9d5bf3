package il.co.jaldaza.map.geometry

import il.co.jaldaza.map.shapes.PolylineStyle

object ExtrusionStrategies {

    val SIMPLE: (List<Point>, PolylineStyle) -> List<Triangulation.PointWithNormalWithTexture> = { mapPoints: List<Point>, _ -> Triangulation.triangulatePolylineSimple(mapPoints) }

    /**
     * Normals are averaged at the joins and scaled to the miter length.
     */
    val MAPBOX_BASED: (List<Point>, PolylineStyle) -> List<Triangulation.PointWithNormalWithTexture> = { mapPoints: List<Point>, _ ->
        val totalDistance = mapPoints.windowed(2).sumOf { (p1, p2) -> (p2 - p1).length() }

        var cumulativeDistance = 0.0

        // Compute normals
        mapPoints.mapIndexed { i, p ->
            val prevPoint = mapPoints.getOrNull(i - 1)
            val nextPoint = mapPoints.getOrNull(i + 1)

            // Normal of the incoming segment; null at the first point, so a single-point list
            // fails at next!!.
            val prev = prevPoint?.let { (p - it).normalPositive() }
            val next = nextPoint?.minus(p)?.normalPositive()

            val normal: Point = if (prev == null) {
                next!!
            } else if (next == null) {
                prev
            } else {
                var joinNormal = (prev + next).normalized()

                // Scales the averaged normal so the offset edge stays at unit distance from both
                // segments; e.g. a right-angle turn gives 1 / cos 45° ≈ 1.414.
                val miterLength: Double = 1.0 / joinNormal.dot(next)

                joinNormal *= miterLength

                joinNormal

            }

            // Adds the incoming segment's length; textureX then
            // runs from 0 at the first point to 1 at the last.
            cumulativeDistance += prevPoint?.let { (p - it).length() } ?: 0.0
            val textureX = cumulativeDistance / totalDistance

            Triangulation.PointWithNormalWithTexture(p, normal, textureX)
        }
    }
}
