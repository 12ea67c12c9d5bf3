/*
 * Enumerates how the navigation map follows: manually, or by the user's location or position.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationMap

enum class FollowingMode{
    Manual,
    UserLocation,
    UserPosition
}
