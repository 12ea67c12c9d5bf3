/*
 * Describes a drawable shape: filtering data, render data per screen, and an optional intersection
 * area.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.view.IntersectionArea

interface ShapeData {
    val filteringData: ShapeFilteringData
    fun getRenderData(screen: ShapeUpdateScreen): ShapeRenderData
    val intersectionArea: IntersectionArea?
}
