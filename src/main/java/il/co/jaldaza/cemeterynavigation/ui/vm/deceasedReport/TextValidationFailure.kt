/*
 * Lists the reasons a TextValidation check can fail. A successful check returns null.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport

enum class TextValidationFailure {
    Required, BadEmail
}
