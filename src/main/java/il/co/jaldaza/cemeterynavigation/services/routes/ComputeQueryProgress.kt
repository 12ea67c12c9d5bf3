/*
 * Describes the stages a route computation reports to its progress callback: shared instances for
 * the plain stages, and a per-request SelectingFloor that carries the candidate floors and a
 * callback for the answer.
 */
package il.co.jaldaza.cemeterynavigation.services.routes

import il.co.jaldaza.cemeterynavigation.data.Floor

/**
 * The private constructor allows only the companion values and the nested subclass, so the plain
 * stages are compared by identity.
 */
open class ComputeQueryProgress private constructor(val info: ComputeQueryProgressInfo) {
    data class SelectingFloor(
        val floors: List<Floor>,
        val select: (Floor) -> Unit,
    ): ComputeQueryProgress(ComputeQueryProgressInfo.SelectingFloor)

    companion object {
        val ComputingMapBounds = ComputeQueryProgress(ComputeQueryProgressInfo.ComputingMapBounds)
        val ComputingUserLocation = ComputeQueryProgress(ComputeQueryProgressInfo.ComputingUserLocation)
        val ComputingAccurateUserLocation = ComputeQueryProgress(ComputeQueryProgressInfo.ComputingAccurateUserLocation)
        val SearchingRoutes = ComputeQueryProgress(ComputeQueryProgressInfo.SearchingRoutes)
        val LoadingMap = ComputeQueryProgress(ComputeQueryProgressInfo.LoadingMap)
    }

    /**
     * Each instance prints as the name of the enum value it wraps.
     */
    override fun toString() = info.name
}
