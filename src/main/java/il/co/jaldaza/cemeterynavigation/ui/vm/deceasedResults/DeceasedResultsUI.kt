/*
 * Declares what a deceased-results screen exposes: a retryable list of shortened deceased records
 * and a model for opening one of them.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedResults

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedOpenUI
import il.co.jaldaza.kmp.reactive.Retryable

interface DeceasedResultsUI {
    val deceaseds: Retryable<List<ShortenedDeceased>>
    val deceasedOpenUI: DeceasedOpenUI
}
