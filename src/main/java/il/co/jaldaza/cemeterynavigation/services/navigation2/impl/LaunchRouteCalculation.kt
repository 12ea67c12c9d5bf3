package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Launches the calculation of a route, exposing its progress as LiveData.
 *
 * The route calculation coroutine is expected to contain suspend functions for getting data about
 * route parameters as it is gathered.
 *
 * This is implemented with the normal Kotlin paradigm of coroutines and (in this case suspendable)
 * lambda functions.
 *
 * @receiver The coroutine scope to launch this suspendable function in.
 * @param getRoute The suspending function that can be implemented in the same style as standard
 * coroutine code.
 */
fun <T> CoroutineScope.launchRouteCalculation(
    getRoute : suspend RouteCalculationContext.()->T
  ) : LiveData<RecalculationState> {
  // Mutable live data to store the state of the route calculation.
  val state = MutableLiveData<RecalculationState>(RecalculationState.Recalculating())
  // Capacity 1 lets retry() queue one request without suspending, even before the loop starts
  // waiting; further requests while one is queued are dropped.
  val retryChannel = Channel<Unit>(1)

  val functions = RouteCalculationFunctions(state, retryChannel)
  // Repeats the calculation until one run succeeds; each failure blocks until the user asks for a
  // retry.
  launch {
    do {
      functions.updateProgress(RecalculationState.Recalculating())
      val result = try {
        // Every Throwable, cancellation included, is caught and shown as a Failure instead of
        // ending the coroutine.
        Result.success(getRoute(functions))
      } catch (e: Throwable) {
        Result.failure(e)
      }
      val success : Boolean = result.onFailure {
        // Show failure, then wait until retry.
        functions.updateProgress(RecalculationState.Failure(it, functions::retry))
      }.onSuccess {
        // Show success, and we're done.
        functions.updateComplete(it)
      }.isSuccess
      // Suspends here, so failed runs are never retried on their own.
      if (!success) retryChannel.receive()
    } while (!success)
  }

  return state
}
