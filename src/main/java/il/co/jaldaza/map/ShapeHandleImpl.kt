/*
 * Keeps a map shape's presence in the model in step with a visibility flag. Showing it adds the
 * shape to the model and keeps the returned disposable, and hiding it disposes that disposable.
 * The constructor shows the shape at once, and once the handle is removed any later visibility
 * call throws.
 */
package il.co.jaldaza.map

import il.co.jaldaza.map.shapes.MapShape

class ShapeHandleImpl<Mutator> internal constructor (
    private val model: AdvancedMapModel,
    protected val mapShape: MapShape,
    override val mutator: Mutator
) : ShapeHandle<Mutator> {
    /**
     * Non-null exactly while the shape is added to the model, so repeated show or hide calls do
     * nothing.
     */
    private var addShapeDisposable: Disposable? = null

    private var removed = false

    init {
        setVisible()
    }

    override fun setVisible(isVisible: Boolean) {
        checkNotRemoved()
        if (isVisible)
            setVisible()
        else
            setInvisible()
    }

    private fun setInvisible() {
        addShapeDisposable?.let {
            it.dispose()
            addShapeDisposable = null
        }
    }

    private fun setVisible() {
        if (addShapeDisposable == null) {
            addShapeDisposable = model.addShape(mapShape)
        }
    }

    override fun remove() {
        // Repeated calls return early, so removing twice is harmless, unlike calling setVisible
        // after removal.
        if (removed) return
        removed = true
        setInvisible()
    }

    private fun checkNotRemoved() {
        if (removed)
            throw IllegalStateException("The draw is removed.")
    }

    override fun toString(): String =
        "ShapeHandleImpl(model=$model, mapShape=$mapShape, mutator=$mutator)"
}
