/*
 * Drives several AnimatedObjects as one, passing each update fraction and stop call to every
 * member in array order.
 */
package il.co.jaldaza.map.shapes

class CompositeAnimatedObject(animatedObjects: Array<out AnimatedObject>) : AnimatedObject {
    /**
     * Copying the array keeps later changes to the caller's array from altering the set.
     */
    private val animatedObjects = animatedObjects.copyOf()

    override fun update(fraction: Float) {
        animatedObjects.forEach { it.update(fraction) }
    }

    override fun stop() {
        animatedObjects.forEach { it.stop() }
    }

    override fun toString(): String =
        "CompositeAnimatedObject(${animatedObjects.joinToString()})"
}
