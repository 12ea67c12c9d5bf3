/*
 * Replays a drawing block on a map each time it is attached, keeping every shape handle so
 * detaching removes them. The block uses this object as its ShapesFactory, which forwards
 * drawWithHandle to the attached model and stores the handle. setMap(null) detaches; a failing
 * attach removes what was drawn, then rethrows.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.map.AdvancedMapModel
import il.co.jaldaza.map.MapModel
import il.co.jaldaza.map.ShapeFactoryOptions
import il.co.jaldaza.map.ShapeHandle
import il.co.jaldaza.map.ShapesFactory

internal class StaticShapeImpl(private val block: (ShapesFactory) -> Unit) :
        StaticShape, ShapesFactory {

    private var model: AdvancedMapModel? = null

    private fun getNotNullModel() = model ?: throw IllegalStateException("No map is attached to this StaticShape.")

    private val handles = mutableListOf<ShapeHandle<*>>()

    @Suppress("UNCHECKED_CAST")
    override fun <M> drawWithHandle(options: ShapeFactoryOptions<out M>): ShapeHandle<M> =
            (getNotNullModel()
                    .shapesFactory
                    .drawWithHandle(options))
                    .also { (handles as MutableList<ShapeHandle<M>>).add(it) }

    override fun setMap(model: MapModel?) {
        model?.let(::putInto) ?: remove()
    }

    private fun putInto(model: MapModel) {
        // Reattaching the same model is a no-op, so the block is not drawn twice.
        if (this.model === model) return
        if (this.model != null) throw IllegalStateException("Already attached to another map.")

        try {
            // A model that is not an AdvancedMapModel fails the cast and goes through the same
            // rollback.
            this.model = model as AdvancedMapModel

            block(this)
        } catch (addThrowable: Throwable) {
            try {
                remove()
            } catch (removeThrowable: Throwable) {
                throw RuntimeException("Fail to remove a shape after its addition has failed. Addition failed by $addThrowable", removeThrowable)
            }

            throw addThrowable
        }
    }

    private fun remove() {
        if (model == null) return

        handles.apply {
            for (index in indices)
                get(index).remove()
        }.clear()

        model = null
    }
}
