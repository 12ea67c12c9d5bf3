/*
 * A Double that moves from start to end via a pluggable interpolation each time update gets a
 * fraction. set changes only the endpoints, so current stays put until the next update. stop
 * freezes the value where it is.
 */
package il.co.jaldaza.map.shapes

class AnimatedDouble(
    private val name: String? = null,
    private val interpolation: DoubleInterpolation = LinearAnimInterpolation,
    private val initial: Double = 0.0
) : AnimatedObject {
    var current = initial
        private set
    private var start = initial
    var end = initial
        private set

    override fun update(fraction: Float) {
        current = interpolation.evaluate(start, end, fraction)
    }

    operator fun set(start: Double, end: Double) {
        this.start = start
        this.end = end
    }

    /**
     * Making start and end both equal current means any further update keeps the same value.
     */
    override fun stop() {
        set(current, current)
    }

    override fun toString(): String =
        "Animated(${name?.let { "name=$name, " } ?: ""}" +
                "current=$current, " +
                "start=$start, " +
                "end=$end)"
}
