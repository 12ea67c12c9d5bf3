/*
 * Holds one value on the main thread. Each accepted write goes first to the optional callback and
 * then to a Subject, which serves as onChange.
 */
package il.co.jaldaza.kmp.reactive

class MutableLiveDataImpl<T>(
    initial: T,
    onChange: ((T) -> Unit)? = null,
    private val distinct: Boolean = false,
    private val activable: Activable? = null,
    private val toStringPrefix: String = "MutableLiveData",
    private val onRequestCurrentValue: () -> Unit = { },
) : Mutable<T>, FieldLiveData<T> {
    private val onChange0 = onChange
    private val onChangeSubject = Subject<T>(activable)

    init {
        if (!isMainThread) throw RuntimeException("MutableLiveData must be on main thread")
    }

    override var value: T = initial
        set(value) {
            // With distinct set, a write equal to the current value is dropped, so neither the
            // callback nor subscribers see it.
            if (distinct && field == value) {
                return
            }
            field = value
            onChange0?.invoke(value)
            onChangeSubject(value)
        }

    // The value counts as usable only when no Activable is attached.
    override fun canUseValue(): Boolean = activable == null

    override fun currentValue(): T {
        onRequestCurrentValue()
        return value
    }

    override val onChange: Observable<T>
        get() = onChangeSubject

    override fun toString(): String {
        return "$toStringPrefix@${hashCode()}(value=$value)"
    }
}
