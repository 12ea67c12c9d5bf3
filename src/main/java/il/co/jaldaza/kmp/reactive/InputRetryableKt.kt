/*
 * Builds an InputRetryable on top of manualRetryable by passing each input through a captured
 * pending variable. update() and refresh() store the input and trigger a refresh, while the
 * retryable's block consumes the pending input before running the caller's block. eager is set
 * only when an initial input was supplied.
 */
package il.co.jaldaza.kmp.reactive

import il.co.jaldaza.mobile.utils.Option
import kotlinx.coroutines.CoroutineScope

fun <T, R> CoroutineScope.inputRetryable(block: suspend LoadingInfoScope.(T) -> R): InputRetryable<T, R> =
    createInputRetryable(Option.empty(), block)

fun <T, R> CoroutineScope.inputRetryable(initial: T, block: suspend LoadingInfoScope.(T) -> R): InputRetryable<T, R> =
    createInputRetryable(Option.of(initial), block)

private fun <T, R> CoroutineScope.createInputRetryable(
    initial: Option<T>,
    block: suspend LoadingInfoScope.(T) -> R
): InputRetryable<T, R> {
    // this must be declared before usage because we are capturing it in it's block
    var pending: Option<T> = initial
    val refreshable: Refreshable<R> = manualRetryable(eager = pending.isPresent) {
        // This takes the pending input and clears it, so each stored input feeds exactly one block
        // run.
        val value = pending.getOrThrow()
        pending = Option.empty()
        block.invoke(this, value)
    }
    return object : InputRetryable<T, R>, Retryable<R> by refreshable {
        override fun refresh(input: T) {
            pending = Option.of(input)
            refreshable.refresh()
        }

        override fun update(input: T) {
            // When the same input is already pending, the refresh is skipped, e.g. two update(5)
            // calls before the block runs trigger one refresh. Once the block has consumed the
            // input, update(5) refreshes again.
            if (pending.contains(input)) return
            pending = Option.of(input)
            refreshable.refresh()
        }
    }
}
