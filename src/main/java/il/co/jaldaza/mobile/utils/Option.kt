package il.co.jaldaza.mobile.utils

import java.util.NoSuchElementException

/**
 * Option is a wrapper on a nullable value that avoids populating the wrapper on success.
 * When a value was requested, [isPresent()][isPresent] could have been used to check its presence.
 * A much simpler way to use is to call [getOrElse][getOrElse] with a fallback value factory giving
 * instead of the nullable value itself.
 */
@JvmInline
value class Option<T> @Deprecated("use Option.of()") private constructor(private val value: Any?) {

    companion object {

        @Suppress("UNCHECKED_CAST")
        fun <T> of(value: T): Option<T> = Option(value as Any?)

        fun <T> empty(): Option<T> = Option(NO_VALUE)
    }

    override fun toString(): String =
            "Option(value=$value)"

    /**
     * Identity check against the sentinel, so a stored null still counts as present.
     */
    val isPresent: Boolean get() = value !== NO_VALUE

    /**
     * An empty Option contains nothing, not even null.
     */
    operator fun contains(value: Any?): Boolean = this.value !== NO_VALUE && this.value == value

    /**
     * The value class keeps the value erased, so it is cast back to T here.
     */
    @Suppress("UNCHECKED_CAST")
    fun getOrThrow(): T {
        if (value === NO_VALUE) throw NoSuchElementException("empty Option")
        return value as T
    }
}
