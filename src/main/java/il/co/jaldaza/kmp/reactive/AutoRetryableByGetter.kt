/*
 * Runs block on a value from a LiveData that getLiveData supplies on first run, and reruns it
 * whenever that value changes while active. The fetched source sits in liveDataData, and liveData
 * switches to it, showing NO_VALUE until then. While started, observed values go through
 * updateInputValue, which skips repeats and triggers refreshable.
 */
package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.NO_VALUE
import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle

class AutoRetryableByGetter<T, R>(
    private val scope: CoroutineScope,
    private val block: suspend CoroutineScope.(T) -> R,
    private val getLiveData: suspend () -> LiveData<out T>
) : Activable {

    private val liveDataData = MutableLiveData<LiveData<out T>?>(null)
    private var inputValue: Option<Any?> = Option.empty()
    private val liveData: LiveData<Any?> = liveDataData.switchMap { it ?: ConstLiveData<Any>(NO_VALUE) }
    private lateinit var disposableHandle: DisposableHandle

    fun updateInputValue(input: Any?) {
        if (inputValue.contains(input)) return

        inputValue = Option.of(input)
        refreshable.refresh()
    }

    override fun start() {
        disposableHandle = liveData.observeDisposable { inputValue: Any? ->
            if (inputValue != NO_VALUE) updateInputValue(inputValue)
        }
    }

    override fun stop() {
        // Must follow start, since disposableHandle is lateinit.
        disposableHandle.dispose()
    }

    val refreshable: RetryableImpl<R> = RetryableImpl(
        scope,
        {
            // The source is fetched only once, on the first run.
            if (liveDataData.typedValue == null) liveDataData.typedValue = getLiveData()

            // Prefer the last received input value, otherwise wait for the first real value
            val value = (if (inputValue.isPresent) inputValue.getOrThrow() else liveData.awaitValue(predicate = { it != NO_VALUE })) as T

            block(value)
        }, block, this
    )
}
