/*
 * Memoizes a function for its most recent argument only, keeping input and output in Option so
 * that a cached null result differs from an empty cache.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastEvent

import il.co.jaldaza.mobile.utils.Option

// Remembers the last input and its result, recomputing only when the input changes.
internal class SingleCache<T, R>(private val action: (T) -> R) {

  private var lastInput: Option<T> = Option.empty()
  private var lastOutput: Option<R> = Option.empty()

  operator fun invoke(input: T): R {
    // Only the last input is kept, so alternating between two inputs recomputes on every call.
    if (input in lastInput) {
      @Suppress("UNCHECKED_CAST")
      return lastOutput.getOrThrow() as R
    }
    val result = action(input)
    lastInput = Option.of(input)
    lastOutput = Option.of(result)
    return result
  }

  fun getLastOutputOrNull(): R? = if (lastOutput.isPresent) lastOutput.getOrThrow() else null
  fun getLastInputOrNull(): T? = if (lastInput.isPresent) lastInput.getOrThrow() else null
}
