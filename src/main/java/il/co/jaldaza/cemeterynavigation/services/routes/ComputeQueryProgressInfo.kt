/*
 * Names every progress stage, one per ComputeQueryProgress kind, SelectingFloor included.
 */
package il.co.jaldaza.cemeterynavigation.services.routes

enum class ComputeQueryProgressInfo {
    ComputingMapBounds,
    ComputingUserLocation,
    ComputingAccurateUserLocation,
    SearchingRoutes,
    LoadingMap,
    SelectingFloor,
}
