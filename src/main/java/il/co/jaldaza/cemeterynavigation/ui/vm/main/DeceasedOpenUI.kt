/*
 * Declares the screen-opening actions available for a shortened deceased record.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased

interface DeceasedOpenUI {
    fun openDeceasedDetails(deceased: ShortenedDeceased)
    fun openNavigation(deceased: ShortenedDeceased)
    fun openNavigationToFuneral(deceased: ShortenedDeceased)
}
