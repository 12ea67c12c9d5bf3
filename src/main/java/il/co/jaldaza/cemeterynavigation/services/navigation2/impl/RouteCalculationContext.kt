/*
 * Lets route calculation ask its caller to choose a floor.
 */
package il.co.jaldaza.cemeterynavigation.services.navigation2.impl

import il.co.jaldaza.cemeterynavigation.data.Floor

interface RouteCalculationContext {
    suspend fun getFloorSelection(floors: List<Floor>): Floor
}
