/*
 * Views a Mutable source through a two-way mapping: reads and change events go through convert,
 * writes go through invert, and nothing is stored here.
 */
package il.co.jaldaza.kmp.reactive

internal class MutableConversion<T, R>(
    private val source: Mutable<T>,
    private val convert: (T) -> R,
    private val invert: (R) -> T,
) : Mutable<R> {
    override var value: R
        get() = convert(source.value)
        set(value) {
            source.value = invert(value)
        }

    override fun currentValue(): R = value

    override val onChange: Observable<R>
        get() = source.onChange.map(convert)

}
