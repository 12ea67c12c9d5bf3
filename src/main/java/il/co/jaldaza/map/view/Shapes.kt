/*
 * Gives a filtered view of a shape source: every traverse resets the filter, re-runs it over all
 * source shapes into one reused list, and then walks the kept shapes in their source order.
 */
package il.co.jaldaza.map.view

import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.matrices.Matrices
import il.co.jaldaza.map.utils.Traversable

internal class Shapes(
    private val renderMatrices: Matrices,
    private val shapes: Traversable<ShapeData>
)  : Traversable<ShapeData> {
    private val filter = ShapesFilter(renderMatrices)
    private val list = ArrayList<ShapeData>()
    /**
     * Kept as a field so traverse allocates no lambda per frame.
     */
    private val addAction: (ShapeData) -> Unit = { store ->
        if (filter.check(store)) {
            list.add(store)
        }
    }

    override fun traverse(action: (ShapeData) -> Unit) {
        val shapes = update()
        for (i in shapes.indices) {
            action(shapes[i])
        }
    }

    private fun update(): List<ShapeData> {
        filter.reset()
        list.clear()
        shapes.traverse(addAction)
        return list
    }
}
