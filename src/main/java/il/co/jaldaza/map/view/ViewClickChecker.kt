/*
 * Answers, for a view point, what was clicked and its geographic location.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.geo.GeoLocation

interface ViewClickChecker {
    fun checkClick(x: Float, y: Float): Any?
    fun checkLocation(x: Float, y: Float): GeoLocation
}
