/*
 * Retry action for the failure screen; it reruns the view model's main loading.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

class RoutesVM2ErrorRetry(
    private val handler: RoutesVM2ErrorHandler
) : () -> Unit {
    override fun invoke() = handler.vm.refreshMainLoading()
}
