/*
 * Stores a tap position and, only when asked, queries the given checker for the tapped value or
 * its geographic location.
 */
package il.co.jaldaza.map.android

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.view.ViewClickChecker

class MapViewClickEvent(
    private val x: Float,
    private val y: Float,
    private val clickChecker: ViewClickChecker
) {
    fun checkClickValue(): Any? {
        return clickChecker.checkClick(x, y)
    }

    fun checkLocation(): GeoLocation {
        return clickChecker.checkLocation(x, y)
    }
}
