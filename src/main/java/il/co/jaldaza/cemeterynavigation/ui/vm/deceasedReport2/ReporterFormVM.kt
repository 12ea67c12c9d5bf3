/*
 * Keeps the reporter's contact details as five text fields, each with its own validation rule, and
 * turns their current text into a DeceasedUpdateReporter when asked.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport2

import il.co.jaldaza.cemeterynavigation.data.DeceasedUpdateReporter
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.TextValidation

class ReporterFormVM(): BaseViewModel(), DeceasedReportUI.ReporterForm {

    override val name: TextValidation  = TextValidation.required()
    override val phone: TextValidation  = TextValidation.noValidation()
    override val email: TextValidation = TextValidation.requiredEmail()
    override val relation: TextValidation = TextValidation.required()
    override val content: TextValidation = TextValidation.noValidation()

    /**
     * Reads each field's text at call time, so the result holds what was entered last; it does not
     * check any field's validation.
     */
    fun currentReporter() = DeceasedUpdateReporter(
        name = name.text,
        phone = phone.text,
        email = email.text,
        relation = relation.text,
        content = content.text,
    )
}
