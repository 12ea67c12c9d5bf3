/*
 * Checks a polygon area of 0.01 by 0.01 degrees and the circle derived from it: containment, zero
 * distance for points inside, and distance to the nearest edge for points outside.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.NavLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoAreaTest {
    /**
     * The first corner has the lower latitude and longitude, the second the higher ones;
     * ofRectangle builds the polygon between them.
     */
    private val cemetery = PolygonGeoArea.ofRectangle(NavLocation(32.0, 35.0), NavLocation(32.01, 35.01))

    @Test
    fun polygonContainsAndMeasuresFromItsEdge() {
        assertTrue(NavLocation(32.005, 35.005) in cemetery)
        assertFalse(NavLocation(32.011, 35.005) in cemetery)
        assertEquals(0.0, cemetery.metersFrom(NavLocation(32.005, 35.005)), 0.0)
        // 0.001 degrees of latitude north of the northern edge: about 111 m
        assertEquals(111.2, cemetery.metersFrom(NavLocation(32.011, 35.005)), 0.5)
    }

    @Test
    fun circleAroundAPolygonCoversItsCorners() {
        // The circle must enclose the whole polygon, so points just inside opposite corners are in
        // it, while a point 0.01 degrees north of the rectangle is not.
        val circle = cemetery.circle
        assertTrue(NavLocation(32.0001, 35.0001) in circle)
        assertTrue(NavLocation(32.0099, 35.0099) in circle)
        assertFalse(NavLocation(32.02, 35.005) in circle)
        assertEquals(0.0, circle.metersFrom(NavLocation(32.005, 35.005)), 0.0)
    }
}
