/*
 * Replaces the view model's sub-view-model with a failure screen that holds the error and a retry
 * action.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

class RoutesVM2ErrorHandler(
    internal val vm: RoutesVM2,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        vm.setSubVM(RoutesFailureVM(
            error = error,
            retry = RoutesVM2ErrorRetry(this),
        ))
    }
}
