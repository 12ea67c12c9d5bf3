/*
 * Factory functions for ShapeHandleImpl: one with a null mutator for shapes that can't be changed,
 * and one whose mutator passes each animate call straight to the my-location shape.
 */
package il.co.jaldaza.map

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.shapes.MyLocationShape

/**
 * The mutator type is inferred from the null argument, so callers get no usable mutator.
 */
internal fun ShapeHandleImpl(model: AdvancedMapModel, mapShape: MapShape) =
    ShapeHandleImpl(model, mapShape, null)

internal fun MyLocationShapeHandleImpl(
    model: AdvancedMapModel, mlShape: MyLocationShape
): ShapeHandle<MyLocationShapeMutator> = ShapeHandleImpl(
    model, mlShape,
    object : MyLocationShapeMutator {
        override fun animateLocation(location: GeoLocation) {
            mlShape.animateLocation(location)
        }

        override fun animateBearing(bearing: Float) {
            mlShape.animateBearing(bearing)
        }

        override fun animateAccuracy(accuracy: Double) {
            mlShape.animateAccuracy(accuracy)
        }
    }
)
