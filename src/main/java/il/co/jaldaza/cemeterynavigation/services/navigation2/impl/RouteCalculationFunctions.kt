/*
 * Backs the context that a route calculation runs against: each method writes the next
 * RecalculationState into the shared state, retry wakes the waiting calculation loop through the
 * channel, and floor selection suspends the calculation until the UI picks a floor.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.cemeterynavigation.data.Floor
import il.co.jaldaza.cemeterynavigation.services.navigation2.RecalculationState
import il.co.jaldaza.kmp.reactive.Mutable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class RouteCalculationFunctions(
  private val state : Mutable<RecalculationState>,
  private val retryChannel : Channel<Unit>
) : RouteCalculationContext {
  fun updateProgress(progress: RecalculationState) {
    state.value = progress
  }
  fun updateComplete(t: Any?) {
    state.value = RecalculationState.Complete(t)
  }
  fun retry() {
    // The channel holds one signal, so a second retry sent before the loop receives the first is
    // dropped.
    retryChannel.offer(Unit)
  }

  // Suspends until the user picks one of the floors.
  override suspend fun getFloorSelection(floors: List<Floor>): Floor =
    suspendCancellableCoroutine<Floor> {
      updateProgress(RecalculationState.FloorSelecting(floors) { floor ->
        it.resume(floor)
        // Moves the state off FloorSelecting once the calculation resumes.
        updateProgress(RecalculationState.Recalculating())
      })
    }
}
