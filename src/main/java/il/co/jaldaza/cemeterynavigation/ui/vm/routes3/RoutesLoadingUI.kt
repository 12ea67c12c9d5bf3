/*
 * Sub-UI contract whose only member is nullable query progress information.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.services.routes.ComputeQueryProgressInfo

interface RoutesLoadingUI: RoutesUI.SubUI {
	val info: ComputeQueryProgressInfo?
}
