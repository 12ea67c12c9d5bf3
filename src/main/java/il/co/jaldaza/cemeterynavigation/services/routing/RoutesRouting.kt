/*
 * Routing that carries a RoutesUI.MainInput for the routes UI.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI

data class RoutesRouting(val input: RoutesUI.MainInput) : Routing()
