/*
 * An AnimatedObject whose update and stop calls do nothing.
 */
package il.co.jaldaza.map.shapes

internal object NoOpAnimatedObject : AnimatedObject {
    override fun update(fraction: Float) {
    }

    override fun stop() {
    }
}
