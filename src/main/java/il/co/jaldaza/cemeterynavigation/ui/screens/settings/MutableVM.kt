/*
 * Mirrors a property into live data seeded once from it, and set writes the property, then the
 * live data.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import kotlin.reflect.KMutableProperty0

class MutableVM<T>(private val property: KMutableProperty0<T>) {
    private val _liveData: Mutable<T> = MutableLiveData(property.get())
    val live: Mutable<T> = _liveData

    fun set(value: T) {
        // An equal value writes nothing.
        if (_liveData.value == value) return
        property.set(value)
        _liveData.value = value
    }
}
