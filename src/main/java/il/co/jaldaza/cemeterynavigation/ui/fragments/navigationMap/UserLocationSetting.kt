package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.LatLng

/**
 * How the user's location marker is sourced: real, hidden, forced, or derived from points inside a
 * building.
 */
sealed class UserLocationSetting {
    /**
     * The user's real location will be shown
     */
    object Auto: UserLocationSetting()

    /**
     * The user's real location will be hidden
     */
    object Invisible : UserLocationSetting()

    /**
     * Will force the user's location to be the one we choose.
     */
    data class Manual(
        val location: AccuracyLocation
    ): UserLocationSetting()

    /**
     * Shows the user's location in a building, given several location points inside the building.
     */
    data class Building(
        val locations: Collection<LatLng>
    ): UserLocationSetting()
}
