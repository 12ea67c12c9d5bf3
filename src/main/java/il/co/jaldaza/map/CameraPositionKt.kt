/*
 * Converts between a camera's geographic target and map coordinates through a given projection,
 * and fits a mutable camera to a map rectangle.
 */
package il.co.jaldaza.map

fun CameraPosition.getMapTarget(projection: MapProjection, array: DoubleArray = DoubleArray(2)) = projection.locationToMap(targetLat, targetLng, array)
fun MutableCameraPosition.setMapTarget(x: Double, y: Double, projection: MapProjection) {
    target = projection.mapToGeoLocation(x, y)
}

fun MutableCameraPosition.setMapRectangle(bounds: RectangleLike, zoom: Double, projection: MapProjection) {
    this.zoom = zoom
    target = projection.mapToGeoLocation(bounds.centerX, bounds.centerY)
    // The view size is the bounds size times zoom, so the rectangle spans the view, centred
    // because both relative offsets are 0.5.
    viewWidth = bounds.width * zoom
    viewHeight = bounds.height * zoom
    viewOffsetRelativeX = 0.5
    viewOffsetRelativeY = 0.5
}
