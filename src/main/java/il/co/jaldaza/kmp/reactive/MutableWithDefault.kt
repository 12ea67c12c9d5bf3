/*
 * Presents a nullable Mutable as non-null by reading null as defaultValue, both in value and in
 * onChange. With nullForDefault, writing a value equal to the default stores null instead; for
 * example, with default 0, writing 0 leaves the source null.
 */
package il.co.jaldaza.kmp.reactive

class MutableWithDefault<T: Any>(private val source: Mutable<T?>, private val defaultValue: T, private val nullForDefault : Boolean): Mutable<T> {
    override val onChange = source.onChange.map { this ?: defaultValue }
    override var value: T
        get() = source.value ?: defaultValue
        set(newValue) {
            val setNull = nullForDefault && defaultValue == newValue
            source.value = if (setNull) null else newValue
        }

    override fun currentValue(): T = source.currentValue() ?: defaultValue

    override fun toString(): String {
        return "MutableWithDefault(source: $source, defaultValue: $defaultValue)"
    }


}
