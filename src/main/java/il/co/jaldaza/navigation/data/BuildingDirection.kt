/*
 * A NavigationDirection with a title, optional subtitle and building; arrivalAction defaults to
 * true.
 */
package il.co.jaldaza.navigation.data

data class BuildingDirection(
    val title: String,
    val subtitle: String = "",
    val arrivalAction: Boolean = true,
    val buildingId: BuildingId? = null
) : NavigationDirection()
