package il.co.jaldaza.map

/** An angle, or a latitude or longitude, in degrees. */
typealias Degree = Double

/** A map scale factor, as ZoomLevel.toScale gives. */
typealias Scale = Double
