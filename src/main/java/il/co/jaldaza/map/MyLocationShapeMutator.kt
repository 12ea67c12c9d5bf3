/*
 * Declares animated updates for a shape's bearing, location and accuracy.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

interface MyLocationShapeMutator {
  fun animateBearing(bearing: Float)

  fun animateLocation(location: GeoLocation)

  fun animateAccuracy(accuracy: Double)
}
