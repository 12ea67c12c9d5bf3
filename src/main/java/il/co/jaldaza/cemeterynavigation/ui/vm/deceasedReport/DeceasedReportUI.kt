/*
 * Declares what a deceased-report form exposes: five validated text fields, a send action, and the
 * live state of the send.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.mobile.utils.fetch.Fetch

interface DeceasedReportUI {
    val sending: LiveData<Fetch<Unit>?>

    val name: TextValidation
    val relation: TextValidation
    val phone: TextValidation
    val email: TextValidation
    val content: TextValidation

    fun send()
}
