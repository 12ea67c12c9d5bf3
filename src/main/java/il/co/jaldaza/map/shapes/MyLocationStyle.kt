package il.co.jaldaza.map.shapes

import il.co.jaldaza.map.Color
import il.co.jaldaza.map.Rectangle

/**
 * Defines the style of [MyLocationShape]
 */
class MyLocationStyle(
    val markerImageId: String,
    val markerRelativeBounds: Rectangle,
    val circleColor: Color,
    val circleBorderColor: Color,
    zIndex: Int,
    val circleBorderWidth: Double
) : MapStyle(MapStyleCommonParameters(0, "", zIndex, DrawingType.OnView), "MyLocation")
