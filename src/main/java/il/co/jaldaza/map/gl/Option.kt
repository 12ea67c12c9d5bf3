/*
 * Wraps an optional value and marks emptiness with a private sentinel, so null can be a present
 * value. Instances are made only through of() and empty(), which suppress the warning on the
 * deprecated private constructor.
 */
package il.co.jaldaza.map.gl

@JvmInline
value class Option<out T>
@Deprecated("use Option.of()")
private constructor(private val value: Any?) {

    fun contains(other: Any?): Boolean = value !== NO_VALUE && value == other

    @Suppress("UNCHECKED_CAST")
    fun getOrThrow(): T {
        if (value === NO_VALUE) {
            throw NoSuchElementException("empty Option")
        }

        // The unchecked cast holds because a value other than the sentinel only enters through
        // of(value: T).
        return value as T
    }

    fun isPresent(): Boolean = value !== NO_VALUE

    companion object {
        // Sentinel marking an empty Option, so that null can be a present value.
        private val NO_VALUE = object {
            override fun toString(): String = "NO_VALUE"
        }

        fun <T> of(value: T): Option<T> {
            @Suppress("DEPRECATION")
            return Option(value)
        }

        fun <T> empty(): Option<T> {
            @Suppress("DEPRECATION")
            return Option(NO_VALUE)
        }
    }
}
