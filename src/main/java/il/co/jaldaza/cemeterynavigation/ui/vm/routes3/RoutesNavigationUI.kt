/*
 * Sub-UI contract for active navigation, with observable destination, remaining duration and
 * distance, share command and accuracy flag. It also has commands to open the destination, stop,
 * or return, and `navigationAction` holds Stop, Return, or null.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable

interface RoutesNavigationUI: RoutesUI.SubUI {
	val destinationLive: LiveData<RoutesUI.Destination?>
	val remainingDuration: LiveData<Double>
	val remainingDistance: LiveData<Double>
	val destinationShareLive: LiveData<RoutesUI.ShareCommand?>
	val showNotAccurate: LiveData<Boolean>
	val navigationAction: LiveData<NavigationAction?>
	val audioRetryable: Retryable<*>

	fun openDestination()
	fun stopNavigation()
	fun returnBack()

	enum class NavigationAction { Stop, Return }
}
