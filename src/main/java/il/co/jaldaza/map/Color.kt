/*
 * Holds a color as four float components, normally in the 0..1 range, and converts between them
 * and packed 32-bit ARGB integers. The companion factories unpack an int into components by
 * dividing each byte by 255, and toArgb packs them back by multiplying by 0xff, caching the
 * result. Equality and hashing use only the packed ARGB value, so the optional name is ignored
 * when comparing. In the code here, the name is set only by parse and by the predefined constants.
 */
package il.co.jaldaza.map

/**
 * This class represents a color with red, green, blue and alpha components.
 */
class Color internal constructor(
    val red: Float,
    val green: Float,
    val blue: Float,
    val alpha: Float = 1f,
) {

    /**
     * Cached packed value. It is valid only once argbInitialized is set, because 0 is itself a
     * real result (TRANSPARENT).
     */
    private var argb: Int = 0
    private var argbInitialized: Boolean = false
    private var name: String? = null

    fun toArgb(): Int {
        // Each component is truncated, not rounded. For example, red 1f gives 255 and 0.5f gives
        // 127.
        val argb = if (this.argbInitialized) this.argb else argb(
            (alpha * 0xff).toInt(),
            (red * 0xff).toInt(),
            (green * 0xff).toInt(),
            (blue * 0xff).toInt()
        ).also {
            this.argb = it
            this.argbInitialized = true
        }
        return argb
    }

    /**
     * @return the HTML notation of the color
     */
    internal fun toColorString() = toRgb().toString(16).let {
        // Pads to six hex digits, because toString(16) drops leading zeros. For example, BLUE
        // gives "ff", which becomes "#0000ff".
        if (it.length >= 6) "#$it" else {
            buildString(capacity = 7) {
                append('#')
                repeat(6 - it.length) { append('0') }
                append(it)
            }
        }
    }

    /**
     * Masks off the alpha byte, so toColorString never includes alpha.
     */
    private fun toRgb() = toArgb().let { it and 0xffffff }

    /**
     * Builds a new instance, so neither the name nor the cached ARGB value carries over.
     */
    fun withAlpha(alpha: Float): Color = Color(red, green, blue, alpha)

    override fun toString() = "Color($red, $green, $blue, alpha=$alpha, name=$name)"

    companion object {

        /**
         * The top byte of value is ignored. Alpha comes only from the parameter.
         */
        fun fromRGB(value: Int, alpha: Float = 1f): Color = Color(
            red(value) / 255f,
            green(value) / 255f,
            blue(value) / 255f,
            alpha
        )

        fun fromARGB(value: Int): Color {
            return Color(
                red(value) / 255f,
                green(value) / 255f,
                blue(value) / 255f,
                alpha(value) / 255f
            )
        }

        fun parse(string: String): Color {
            // Checks the length and the leading '#' before parsing, so anything other than exactly
            // seven characters fails here with IllegalArgumentException.
            require(string.length == 7 && string[0] == '#') {
                "Color string must be of '#xxxxxx' format, where xs are hexadecimal digits. " +
                        "accepted: '$string'"
            }
            // Any parse failure, such as a non-hex digit, is rethrown as a RuntimeException that
            // carries the input string.
            return try {
                val rgb = string.drop(1).toInt(16)
                fromRGB(rgb).apply {
                    name = string
                }
            } catch (e: Throwable) {
                throw RuntimeException("Illegal color string: $string", e)
            }
        }

        val BLACK = fromRGB(value = 0x000000).apply {
            name = "BLACK"
        }
        val DKGRAY = fromRGB(value = 0x444444).apply {
            name = "DKGRAY"
        }
        val GRAY = fromRGB(value = 0x888888).apply {
            name = "GRAY"
        }
        val LTGRAY = fromRGB(value = 0xCCCCCC).apply {
            name = "LTGRAY"
        }
        val WHITE = fromRGB(value = 0xFFFFFF).apply {
            name = "WHITE"
        }
        val RED = fromRGB(value = 0xFF0000).apply {
            name = "RED"
        }
        val GREEN = fromRGB(value = 0x00FF00).apply {
            name = "GREEN"
        }
        val BLUE = fromRGB(value = 0x0000FF).apply {
            name = "BLUE"
        }
        val YELLOW = fromRGB(value = 0xFFFF00).apply {
            name = "YELLOW"
        }
        val CYAN = fromRGB(value = 0x00FFFF).apply {
            name = "CYAN"
        }
        val MAGENTA = fromRGB(value = 0xFF00FF).apply {
            name = "MAGENTA"
        }

        val TRANSPARENT = fromARGB(0x00000000).apply {
            name = "TRANSPARENT"
        }

        /**
         * Uses ushr so that an alpha byte of 0x80 or above yields 128..255 instead of a negative
         * number.
         */
        private fun alpha(color: Int): Int = color ushr 24

        private fun red(color: Int): Int = (color shr 16) and 0xFF
        private fun green(color: Int): Int = (color shr 8) and 0xFF
        private fun blue(color: Int): Int = color and 0xFF
        private fun argb(alpha: Int, red: Int, green: Int, blue: Int): Int {
            return ((alpha shl 24) or
                    (red shl 16) or
                    (green shl 8) or
                    blue)
        }
    }

    /**
     * For example, parse("#ff0000") equals RED even though their names differ.
     */
    override fun equals(other: Any?): Boolean =
        other === this || (other is Color) && (other.toArgb() == this.toArgb())

    /**
     * Matches equals, since both depend only on the packed ARGB value.
     */
    override fun hashCode(): Int = toArgb()
}
