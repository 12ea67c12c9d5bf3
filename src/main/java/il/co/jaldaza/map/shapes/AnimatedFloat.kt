/*
 * A Float animated from start to end, initially 0, using evaluate. Like AnimatedDouble, set takes
 * effect at the next update, and stop pins both endpoints at current.
 */
package il.co.jaldaza.map.shapes

class AnimatedFloat(private val name: String? = null) : AnimatedObject {
    var current = 0f
        private set
    private var start = current
    var end = start
        private set

    override fun update(fraction: Float) {
        current = evaluate(start, end, fraction)
    }

    operator fun set(start: Float, end: Float) {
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
}
