/*
 * Returns the deceased it is given, with the same behaviour as RoutesVM2DeceasedIdentity.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.data.Deceased

internal object RoutesVM2DeceasedPassThrough : (Deceased) -> Deceased {
    override fun invoke(deceased: Deceased) = deceased
}
