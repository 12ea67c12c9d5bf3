/*
 * Wraps a text edit model with a fixed validation rule. It passes text reads, edits and update
 * events through to its own MutableTextEditModel, and check() runs the rule on the current text.
 * Instances come only from the companion factories, which choose the rule: none, non-blank, or
 * non-blank valid email.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport

import il.co.jaldaza.cemeterynavigation.ui.patterns.MutableTextEditModel
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import kotlin.text.Regex

class TextValidation private constructor(
    private val check: (CharSequence) -> TextValidationFailure?,
    initial: String? = null
) : TextEditModel {
    private val mutable = MutableTextEditModel()

    companion object {
        // Whitespace-only text counts as blank. So "  " gives Required, while " a" passes.
        private val requiredValidation: (CharSequence) -> TextValidationFailure? = { text ->
            when {
                text.isBlank() -> TextValidationFailure.Required
                else -> null
            }
        }

        // matches requires the whole text to fit, and the dotted domain groups are optional. So
        // "a@b" passes, while "a@b." fails because a dot must be followed by at least one label
        // character.
        internal val emailRegex =
            Regex(pattern = """[a-zA-Z0-9.!#$%&’*+/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\.[a-zA-Z0-9-]+)*""")

        private val emailValidation: (CharSequence) -> TextValidationFailure? = { text ->
            when {
                text.isBlank() -> TextValidationFailure.Required
                !emailRegex.matches(text) -> TextValidationFailure.BadEmail
                else -> null
            }
        }

        fun noValidation() =
            TextValidation(check = { null })

        fun required() =
            TextValidation(requiredValidation)

        fun requiredEmail() =
            TextValidation(emailValidation)
    }

    init {
        // Seeds the text through the same edit path used for user input. None of the factories
        // here pass an initial value.
        initial?.let(::edit)
    }

    fun check(): TextValidationFailure? = check(text)

    override val liveText get() = mutable.liveText
    override fun edit(text: CharSequence) = mutable.edit(text)
    override val onUpdate get() = mutable.onUpdate
    override val text: String get() = mutable.text
}
