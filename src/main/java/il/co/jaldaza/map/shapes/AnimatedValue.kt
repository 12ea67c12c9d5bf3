/*
 * Generic version of the animated value pattern, where subclasses supply the interpolation.
 * current is recomputed from start and end on each update, and stop fixes both endpoints at
 * current.
 */
package il.co.jaldaza.map.shapes

private abstract class AnimatedValue<T>(initial: T, private val name: String? = null) :
    AnimatedObject {
    var current = initial
        private set
    private var start = initial
    var end = initial
        private set

    override fun update(fraction: Float) {
        current = evaluate(start, end, fraction)
    }

    operator fun set(start: T, end: T) {
        this.start = start
        this.end = end
    }

    override fun stop() {
        set(current, current)
    }

    override fun toString(): String =
        "Animated(${name?.let { "name=$name, " } ?: ""}" +
                "current=$current, " +
                "start=$start, " +
                "end=$end)"

    /**
     * Must return the value between start and end at fraction, from 0 to 1.
     */
    protected abstract fun evaluate(start: T, end: T, fraction: Float): T
}
