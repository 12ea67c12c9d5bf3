/*
 * Builds polygon-backed geo areas from one or more vertex lists, a rectangle's two corners, or a
 * union of existing areas. Every factory yields PolygonGeoArea0, so empty input fails in its
 * constructor.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation

sealed class PolygonGeoArea : GeoArea {

    companion object {
        fun of(coordinates: List<NavLocation>): PolygonGeoArea {
            val polygons = toPolygons(listOf(coordinates))
            return PolygonGeoArea0(polygons)
        }

        fun ofMultiple(coordinates: List<List<NavLocation>>): PolygonGeoArea {
            val polygons = toPolygons(coordinates)
            return PolygonGeoArea0(polygons)
        }

        /**
         * Corners run min/min, min/max, max/max, max/min, giving the same rectangle whichever
         * location is larger.
         */
        fun ofRectangle(location1: NavLocation, location2: NavLocation): PolygonGeoArea =
            with(location1) {
                val minLat = component1()
                val minLon = component2()
                with(location2) {
                    val maxLat = component1()
                    val maxLon = component2()
                    of(
                        listOf(
                            NavLocation(minLat, minLon),
                            NavLocation(minLat, maxLon),
                            NavLocation(maxLat, maxLon),
                            NavLocation(maxLat, minLon),
                        )
                    )
                }
            }
        /**
         * Concatenates polygon arrays without merging geometry; each element must be a
         * PolygonGeoArea0 or the cast throws.
         */
        fun union(geoAreas: Collection<PolygonGeoArea>): GeoArea =
            geoAreas.map {
                geoArea -> (geoArea as PolygonGeoArea0).polygons.asIterable()
            }.flatten().toTypedArray().let {
                PolygonGeoArea0(
                    it
                )
            }

        // Empty vertex lists are skipped.
        private fun toPolygons(coordinates: List<List<NavLocation>>) =
            run {
                // If every list is empty the result is empty, and PolygonGeoArea0 rejects it.
                coordinates.mapNotNull { vertices ->
                    vertices
                        .takeIf(List<NavLocation>::isNotEmpty)
                        ?.let { Polygon(vertices) }
                }.toTypedArray()
            }
    }


    abstract fun allLocations(): Collection<NavLocation>
}
