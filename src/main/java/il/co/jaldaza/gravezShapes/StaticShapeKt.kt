package il.co.jaldaza.gravezShapes

import il.co.jaldaza.map.ShapesFactory

/**
 * Create a [StaticShape], to be added to or removed from a map later by [StaticShape.setMap].
 */
fun staticShape(block: ShapesFactory .() -> Unit): StaticShape =
        StaticShapeImpl(block)
