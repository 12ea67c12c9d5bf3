/*
 * Passes a deceased through unchanged; the destination resolver uses it as the deceased branch of
 * visitOrNull.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal object RoutesVM2DeceasedIdentity : (Deceased) -> Deceased {
    override fun invoke(deceased: Deceased) = deceased
}
