/*
 * Backs an agreement prompt: confirming tells the screens service the agreement was confirmed,
 * emits onDismiss, then opens the routing given at construction. Declining only emits onDecline
 * and calls no service.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.agreement

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.routing.Routing
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.Subject

class AgreementVM(private val redirect: Routing) : BaseViewModel() {

	private val screens: ScreensService = inject(ScreensService)

	val onDismiss = Subject<Unit>()
	val onDecline = Subject<Unit>()

	fun confirm() {
		screens.notifyAgreementConfirmed()
		onDismiss(Unit)
		screens.openRouting(redirect)
	}

	fun decline() {
		onDecline(Unit)
	}

}
