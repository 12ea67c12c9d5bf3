/*
 * Marks a cancellation caused by relaunching the given Retryable.
 */
package il.co.jaldaza.kmp.reactive

import java.util.concurrent.CancellationException

internal class RelaunchCancellationException(
    val launcher: Retryable<*>
) : CancellationException("Cancelled duo to relaunch on $launcher")
