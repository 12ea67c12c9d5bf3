/*
 * Holds one fixed value, returned by both value and currentValue(), with NeverObservable as its
 * change stream.
 */
package il.co.jaldaza.kmp.reactive

internal class ConstLiveDataImpl<T>(override val value: T) : FieldLiveData<T> {
    override fun currentValue(): T = value
    override val onChange: Observable<T> get() = NeverObservable

    override fun toString(): String = "ConstLiveData($value)"
}
