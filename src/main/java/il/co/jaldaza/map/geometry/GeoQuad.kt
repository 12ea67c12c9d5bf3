/*
 * Holds four geographic corners in the order left top, right top, right bottom, left bottom; the
 * only way to build one is fromList.
 */
package il.co.jaldaza.map.geometry

import il.co.jaldaza.geo.GeoLocation

class GeoQuad private constructor(val leftTop: GeoLocation,
                                  val rightTop: GeoLocation,
                                  val rightBottom: GeoLocation,
                                  val leftBottom: GeoLocation) {


    companion object {
        /**
         * Indexes 0 to 3 become the corners in the same order that getVerticesAsList returns, so
         * the two round-trip.
         */
        fun fromList(locations: List<GeoLocation>): GeoQuad {
            require(locations.size == 4) { "GeoQuad locations must have 4 elements exactly." }
            return GeoQuad(locations[0], locations[1], locations[2], locations[3])
        }
    }

    fun getVerticesAsList(): List<GeoLocation> = listOf(leftTop, rightTop, rightBottom, leftBottom)

    override fun toString(): String {
        return "GeoQuad(leftTop=$leftTop, rightTop=$rightTop, rightBottom=$rightBottom, leftBottom=$leftBottom)"
    }
}
