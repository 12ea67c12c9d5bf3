package il.co.jaldaza.cemeterynavigation.ui.vmtasks.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

// Runs the action and returns its result no sooner than timeMillis after the start
internal suspend fun <T> withLeastTime(timeMillis: Long, action: suspend () -> T): T {
    // Launch the delay in a job that runs concurrently with the action
    val job = if (timeMillis > 0) launchCancellableDelay(timeMillis) else null
    // The action runs while the delay counts down, so the total wait is the longer of the two.
    val response = action();
    job?.join() // Wait for the delay job to finish
    return response
}

internal suspend fun launchCancellableDelay(timeMillis: Long): Job {
    // The delay inherits the caller's context, so cancelling the caller also cancels the delay.
    return CoroutineScope(coroutineContext).launch {
        delay(timeMillis) // Forcing a delay before the action completes
    }
}
