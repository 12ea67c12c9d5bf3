package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

/**
 * Collects camera settings; nothing in this interface starts the animation.
 */
interface CameraAnimationBuilder {
    var target: GeoLocation

    var zoom: Double

    /**
     * The tilt angle of the camera.
     */
    var tilt: Float

    /**
     * The rotation angle of the camera.
     */
    var rotation: Float

    /**
     * Set the camera position and zoom level to see all the area defined by the two points.
     *
     * @param x1 Latitude of the first point, not necessarily smaller than x2.
     * @param y1 Longitude of the first point, not necessarily smaller than y2.
     * @param x2 Latitude of the second point, not necessarily bigger than x1.
     * @param y2 Longitude of the second point, not necessarily bigger than y1.
     * @param zoomRatio Optional scale on the area to show, 1 keeps the area as is.
     * @param bearingDiff Optional change of the bearing, 0 keeps the bearing.
     */
    fun setMoveOnView(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double,
        zoomRatio: Double = 1.0,
        bearingDiff: Float = 0.0f,
    )

    /**
     * Takes a whole-number level, while zoom holds a Double.
     */
    fun setZoomLevel(level: Int)

    /**
     * Sets the camera to zoom on the given point of the current view.
     *
     * @param x The x value of the point.
     * @param y The y value of the point.
     * @param zoomRatio an optional scalar to multiply the target zoom level,
     *                  if missing, no other zoom is added.
     * @param bearingDiff an optional change of the bearing, if missing, the bearing is kept.
     */
    fun setZoomOnView(
        x: Double,
        y: Double,
        zoomRatio: Double = 1.0,
        bearingDiff: Float = 0.0f,
    )

    /**
     * Duration of the animation, in milliseconds.
     */
    var durationMillis: Int
}
