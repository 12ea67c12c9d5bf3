/*
 * Maps the current sub-UI to a RoutesRouteVM, or to null for any other sub-UI.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

object RouteUiSelector : (RoutesUI.SubUI) -> RoutesRouteVM? {
	override fun invoke(it: RoutesUI.SubUI): RoutesRouteVM? = it as? RoutesRouteVM
}
