package il.co.jaldaza.map

/**
 * A handle to a shape that was previously drawn.
 *
 * @param Mutator the type used to change the shape's data (e.g. position).
 */
interface ShapeHandle<Mutator> {
    /**
     * @return The object used to change the shape's data (e.g. position).
     * Or null if the shape can't be mutated.
     */
    val mutator: Mutator

    /** Shows or hides the shape. Shapes are visible by default. */
    fun setVisible(isVisible: Boolean)

    /** Removes the shape. Calling [setVisible] afterwards results in an IllegalStateException. */
    fun remove()
}
