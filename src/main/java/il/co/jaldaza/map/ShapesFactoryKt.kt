/*
 * Runs a block of draw calls through a wrapper factory that records each handle it returns, so the
 * group can be shown, hidden or removed as one handle. If exactly one shape was drawn and the
 * block returned that shape's own mutator, that handle is returned directly.
 */
package il.co.jaldaza.map

fun <Mutator> ShapesFactory.drawWithHandle(
    block: ShapesFactory.() -> Mutator
): ShapeHandle<Mutator> {
    class HandleCollector(private val factory: ShapesFactory, block: ShapesFactory.() -> Mutator) :
        ShapesFactory, ShapeHandle<Mutator> {

        val handles: MutableList<ShapeHandle<*>> =
            mutableListOf()

        /**
         * This runs during construction, so it must stay below handles, which has to be
         * initialized before the block's draws are recorded.
         */
        override val mutator = block(this)

        override fun <Mutator> drawWithHandle(
            options: ShapeFactoryOptions<out Mutator>
        ): ShapeHandle<Mutator> =
            factory.drawWithHandle(options).also {
                handles.add(it)
            }

        override fun setVisible(isVisible: Boolean) {
            handles.forEach { it.setVisible(isVisible) }
        }

        override fun remove() {
            handles.forEach { it.remove() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    with(HandleCollector(this, block)) {
        val handle = handles.singleOrNull()
        return if (
            handle is ShapeHandleImpl<*> && mutator === handle.mutator
        ) handle as ShapeHandle<Mutator> else this
    }
}
