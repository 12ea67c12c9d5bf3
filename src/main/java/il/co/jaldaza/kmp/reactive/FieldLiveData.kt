/*
 * LiveData that also exposes a value property, and canUseValue() defaults to true.
 */
package il.co.jaldaza.kmp.reactive

interface FieldLiveData<out T> : LiveData<T> {
    fun canUseValue(): Boolean = true

    val value: T
}
