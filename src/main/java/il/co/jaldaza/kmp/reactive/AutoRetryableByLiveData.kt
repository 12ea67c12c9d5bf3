package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the [block] with the latest value of [liveData], refreshing whenever that value changes while active.
 */
class AutoRetryableByLiveData<T, R>(
    private val liveData: LiveData<out T>,
    private val scope: CoroutineScope,
    private val block: suspend LoadingInfoScope.(T) -> R
): Activable
{
    private var inputValue: Option<T> = Option.empty()
    private val compositeLifetime = lifetimeCycle()

    fun updateInputValue(input: T)
    {
        // An input equal to the one already held does not trigger a refresh, so repeated equal
        // emissions do not rerun the block.
        if (inputValue.contains(input)) return

        inputValue = Option.of(input)

        refreshable.refresh()
    }

    override fun start()
    {
        println("autoRetryableBy: started $this")
        // Start from the current value, then follow its changes
        updateInputValue(liveData.currentValue())
        // The subscription is tied to the current lifetime, so stop ends it.
        liveData.onChange.subscribe(compositeLifetime.currentLifetime(), action = { updateInputValue(it) })
    }

     override fun stop()
    {
        // inputValue is kept after stopping, so a restart with an unchanged value does not refresh
        // again.
        compositeLifetime.endCurrentLifetime()
        println("autoRetryableBy: stopped $this")
    }

    val refreshable: RetryableImpl<R> = RetryableImpl(
        scope,
        {
            // Prefer the last received input value, otherwise take the current one
            val value = if (inputValue.isPresent) inputValue.getOrThrow() else liveData.currentValue()

            block(value)
        }, block, this
    )
}
