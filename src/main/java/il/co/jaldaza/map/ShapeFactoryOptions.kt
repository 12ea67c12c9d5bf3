/*
 * Declares the closed set of shape option records, so a `when` over its subtypes can be
 * exhaustive. Each subtype binds Mutator: MyLocation binds MyLocationShapeMutator, and every other
 * subtype binds Any.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation

/**
 * Options for initializing a shape.
 *
 * @param[Mutator] the mutator type for shapes that can be updated
 *                 after creation.
 */
sealed class ShapeFactoryOptions<Mutator> {
    /**
     * Only color, width and locations have no defaults; the border defaults to no color and zero
     * width, and fragments defaults to false.
     */
    data class Polyline(val color: Color, val width: Double,
                        val borderColor: Color? = null, val borderWidth: Double = 0.0,
                        val locations: List<GeoLocation>,
                        val fragments: Boolean = false,
                        val floor: Int? = null,
                        val clickValue: Any? = null) : ShapeFactoryOptions<Any>()

    data class Marker(val imageId: String, val relativeBounds: Rectangle,
                      val location: GeoLocation,
                      val floor: Int? = null,
                      val showTransparentOnOtherFloors: Boolean = false,
                      val showGrowingEffect: Boolean = false,
                      val clickValue: Any? = null) : ShapeFactoryOptions<Any>()

    /**
     * Unlike Marker, this takes no location; the circle defaults to a blue fill and a black border
     * of zero width.
     */
    data class MyLocation(val markerImageId: String, val markerRelativeBounds: Rectangle,
                          val circleColor: Color = Color.BLUE,
                          val circleBorderColor: Color = Color.BLACK,
                          val circleBorderWidth: Double = 0.0)
        : ShapeFactoryOptions<MyLocationShapeMutator>()

    data class DebugCircle(val color: Color, val location: GeoLocation) : ShapeFactoryOptions<Any>()

    /**
     * Styled variants take their appearance from the StyleRef instead of inline color and width
     * fields.
     */
    data class StyledPolyline(
            val styleRef: StyleRef,
            val locations: List<GeoLocation>) : ShapeFactoryOptions<Any>()

    data class StyledMarker(
            val styleRef: StyleRef,
            val location: GeoLocation) : ShapeFactoryOptions<Any>()
}
