/*
 * Area refreshed from a projection and frame count, then tested against other areas or the view.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.RectangleLike

interface IntersectionArea {
    fun update(transform: MapViewProjection, frameCount: Int)
    fun intersectsOther(other: IntersectionArea): Boolean
    fun intersectsView(viewRectangle: RectangleLike): Boolean
}
