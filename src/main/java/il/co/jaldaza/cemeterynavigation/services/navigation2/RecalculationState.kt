package il.co.jaldaza.cemeterynavigation.services.navigation2

import il.co.jaldaza.cemeterynavigation.data.Floor

/**
 * Each state is a fresh object with no equals override, so observers see a new value even when two
 * states carry the same data.
 */
sealed class RecalculationState {
  /**
   * Recalculation is in progress.
   */
  class Recalculating(
    /**
     * Optional information for the UI about what is being recalculated.
     */
    val info : Any? = null
  ) : RecalculationState() {
    /**
     * The info payload is left out of the text, so logs show only that a recalculation is running.
     */
    override fun toString() = "Recalculating()"
  }

  /**
   * The user is currently being queried as to which floor of the cemetery they are on, for cemeteries that have multiple floors.
   *
   * @param floors The floors that the user is choosing from
   * @param selectFloor Callback to select the floor. This will resume
   * recalculation once the floor is selected.
   */
  class FloorSelecting(
    val floors : List<Floor>,
    private val selectFloor : (Floor)->Unit
  ) : RecalculationState() {
    /**
     * Resumes the suspended calculation with the chosen floor and switches the state back to
     * Recalculating.
     */
    fun selectFloor(floor: Floor) {
      selectFloor.invoke(floor)
    }

    override fun toString() = "FloorSelection(floors=$floors)"
  }

  /**
   * The route calculation has failed, and the user should be queried as to what to do.
   *
   * @param error The error that occurred.
   * @param retry A function that, when called, will resume route calculation.
   */
  class Failure(
    val error : Throwable,
    private val retry : ()->Unit
  ) : RecalculationState() {
    /**
     * Queues a retry request; the calculation loop waits for it before running again.
     */
    fun retry() = retry.invoke()

    override fun toString() = "Failure(error=$error)"
  }

  /**
   * Holds the calculation result untyped, so readers must cast it to the type the calculation
   * returned.
   */
  class Complete(
    val result : Any?
  ) : RecalculationState()
}
