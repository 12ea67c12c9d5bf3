/*
 * Resolves a tap on the map view either to the value of the clicked map item or to a geographic
 * location, while subclasses supply the click gate, the view-to-map conversion, the current floor,
 * the zoom level and the registered clicks. checkClick keeps the clicks that are on the current
 * floor or have no floor, are visible at the current zoom and contain the tapped map point, then
 * returns the value of the one with the highest zIndex.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.MapProjection
import il.co.jaldaza.map.ZoomLevel
import il.co.jaldaza.map.isVisibleOnZoomLevel
import il.co.jaldaza.map.noFloor

abstract class ViewClickCheckerImpl : ViewClickChecker {

    protected abstract fun canClick(): Boolean
    protected abstract fun getMapPosition(viewX: Float, viewY: Float): MapPosition

    protected abstract val floor: Floor
    protected abstract val zoomLevel: ZoomLevel
    protected abstract val clicks: Iterable<ClickData>
    protected abstract val mapProjection: MapProjection

    /**
     * Reused by every checkClick call and cleared before it returns, so candidates from one tap
     * never carry into the next.
     */
    private val clickCandidates = ArrayList<ClickData>() // to avoid allocating on each call

    /**
     * @return [ClickData.clickValue]
     */
    override fun checkClick(x: Float, y: Float): Any? {
        if (!canClick()) return null

        val mapPos = getMapPosition(x, y)
        val currentFloor = floor
        val currentZoom = zoomLevel
        clicks.filterTo(clickCandidates) {
            (it.floor.equal(currentFloor) || it.floor.equal(noFloor)) &&
                    isVisibleOnZoomLevel(currentZoom, it.minZoomLevel, it.maxZoomLevel) &&
                    it.clickArea.contains(mapPos)
        }
        // Returns null when nothing matched; on equal zIndex values the first matching click in
        // iteration order wins.
        val toppest = clickCandidates.maxByOrNull { it.zIndex }
        clickCandidates.clear()
        return toppest?.clickValue
    }

    override fun checkLocation(x: Float, y: Float): GeoLocation {
        // When clicking is disabled, a zero latitude and longitude is returned instead of
        // converting the point.
        if (!canClick()) return GeoLocation(0.0, 0.0)
        val pos = getMapPosition(x, y)
        val mapProjection = mapProjection
        return mapProjection.mapToGeoLocation(pos.mapX, pos.mapY)
    }
}
