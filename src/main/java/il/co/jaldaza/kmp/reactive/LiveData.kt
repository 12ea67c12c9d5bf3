package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option

interface LiveData<out T> {
    fun currentValue(): T

    val onChange: Observable<T>

    /**
     * Observes with no initial value option supplied.
     */
    fun observe(lifetime: Lifetime, action: (T) -> Unit) = observe(this, lifetime, action, Option.empty())
}
