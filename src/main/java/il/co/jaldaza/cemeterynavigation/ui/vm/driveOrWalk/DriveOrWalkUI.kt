/*
 * Declares the one action a drive-or-walk choice screen exposes.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.driveOrWalk

import il.co.jaldaza.navigation.data.TravelMode

interface DriveOrWalkUI {
    fun selectTravelMode(travelMode: TravelMode)
}
