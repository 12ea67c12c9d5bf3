/*
 * Layers a user input over a live original and a fixed default: the visible value is the input if
 * set, else the original, else the default. Writes go to the input layer and reset clears it, so a
 * reloaded original shows through again.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.combine

class MutableWithLiveDefault<T>(
    private val input: Mutable<T?> = MutableLiveData(null),
    original: LiveData<out T?>,
    defaultValue: T,
) : Mutable<T> {

    private val original: LiveData<T?> = original

    private val visible: LiveData<T> = combine(original, input) { original, input -> input ?: original ?: defaultValue }

    /**
     * Input equal to the original counts as not set, e.g. typing back the loaded value gives
     * false.
     */
    val isSetLive: LiveData<Boolean> = combine(input, original) { input, original -> input != null && input != original }

    override val onChange: Observable<T>
        get() = visible.onChange

    override fun currentValue(): T = visible.currentValue()

    fun currentInput(): T? = input.currentValue()

    fun currentOriginal(): T? = original.currentValue()

    override var value: T
        get() = visible.currentValue()
        set(value) {
            // Writing the value already shown is skipped, so re-entering the visible original or
            // default leaves the input null.
            if (value != visible.currentValue()) {
                input.value = value
            }
        }

    fun reset() {
        input.value = null
    }
}
