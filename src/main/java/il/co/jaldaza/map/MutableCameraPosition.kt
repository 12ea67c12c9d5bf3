/*
 * Holds a camera state whose properties can all be reassigned, storing the target as separate
 * latitude and longitude fields; setBy copies another CameraPosition field by field so one
 * instance can be reused instead of allocating per update.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

class MutableCameraPosition : CameraPosition {

  override var targetLat: Double = 0.0
  override var targetLng: Double = 0.0
  override var floor: Int? = null
  override var rotation: Float = 0f
  override var zoom: Double = 0.0
  override var tilt: Float = 0f
  override var viewOffsetRelativeX: Double = 0.5
  override var viewOffsetRelativeY: Double = 0.5
  override var viewWidth: Double = 0.0
  override var viewHeight: Double = 0.0

  /**
   * Builds a new GeoLocation on each read, while setting writes only the two coordinate fields.
   */
  override var target: GeoLocation
    get() = GeoLocation(targetLat, targetLng)
    set(value) {
      targetLat = value.lat
      targetLng = value.lng
    }

  fun setBy(other: CameraPosition): Unit {
    targetLat = other.targetLat
    targetLng = other.targetLng
    rotation = other.rotation
    zoom = other.zoom
    tilt = other.tilt
    floor = other.floor
    viewOffsetRelativeX = other.viewOffsetRelativeX
    viewOffsetRelativeY = other.viewOffsetRelativeY
    viewWidth = other.viewWidth
    viewHeight = other.viewHeight
  }

}
