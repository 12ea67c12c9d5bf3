/*
 * Load-route action for the no-route screen; it asks the handler's view model to reload the route.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

class RoutesVM2NoRouteRetry(
    private val handler: RoutesVM2NoRouteHandler
) : () -> Unit {
    override fun invoke() = handler.vm.reloadRoute()
}
