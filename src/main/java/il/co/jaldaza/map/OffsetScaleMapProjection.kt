/*
 * Projects coordinates by adding fixed offsets and then multiplying by a scale, and inverts that
 * step exactly.
 */
package il.co.jaldaza.map

class OffsetScaleMapProjection(
        val offsetX: Double = 0.0,
        val offsetY: Double = 0.0,
        val scale: Double = 1.0
) : MapProjection {
  override fun locationToMap(
          lat: Double,
          lng: Double,
          array: DoubleArray,
          offset: Int
  ): DoubleArray {
    array[offset + 0] = (lat + offsetX) * scale
    array[offset + 1] = (lng + offsetY) * scale
    return array
  }

  override fun mapToLocation(
          x: Double,
          y: Double,
          array: DoubleArray,
          offset: Int
  ): DoubleArray {
    // Undoes locationToMap: with offsetX 10 and scale 2, lat 5 maps to 30, and 30 / 2 - 10 gives
    // 5.
    array[offset + 0] = x / scale - offsetX
    array[offset + 1] = y / scale - offsetY
    return array
  }

  override fun radiusOnMap(
          meters: Double,
          lat: Double,
          lng: Double,
          array: DoubleArray
  ): Double {
    // Scales distance uniformly and leaves the location and array arguments unused.
    return meters * scale
  }
}
