/*
 * Takes the navigation map out of navigation-style movement by setting bearing and location
 * following back to automatic, then resetting the view mode to its default.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.routes3

import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.NavMapSetter
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyBearingAuto
import il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap.setMyLocationAuto

internal fun NavMapSetter.setToNotNavigationMove() {
    locationAndFollowing.setMyBearingAuto()
    locationAndFollowing.setMyLocationAuto()
    setViewModeDefault()
}
