/*
 * Wires TextValidation models to Material text fields and shows their failures as field errors.
 * bind() pushes typed text into the model, mirrors the model's text back into the field, and
 * validates the field when it loses focus. Each binding is kept in a list so that checkAll() can
 * validate every bound field at once.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import il.co.jaldaza.cemeterynavigation.ui.AfterTextChangedWatcher
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.TextValidation
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedReport.TextValidationFailure

class TextValidationBinder(
    private val context: Context,
    private val owner: LifecycleOwner
) {
    private val bindings = mutableListOf<Binding>()

    /**
     * Shows the check's failure on the layout, or clears it when there is none, and returns true
     * when a failure was found.
     */
    private fun check(binding: Binding) = binding.textValidation.check().also {
        binding.textInputLayout.showFailure(it)
    } != null

    fun TextInputLayout.showFailure(failure: TextValidationFailure?) {
        error = failure?.let { getStringForFailure(this.context, it) }
        isErrorEnabled = failure != null
    }

    fun bind(textValidation: TextValidation, editText: TextInputEditText) {
        editText.addTextChangedListener(
            AfterTextChangedWatcher {
                textValidation.edit(it)
            }
        )
        textValidation.liveText.observe(owner) {
            // Skipping equal text avoids setText, which would fire the text watcher and push the
            // same text back into the model.
            if (!it.contentEquals(editText.text ?: "")) {
                editText.setText(it)
            }
        }
        // Assumes the edit text sits two levels below a TextInputLayout; otherwise the cast
        // throws.
        val textInputLayout = editText.parent.parent as TextInputLayout
        bindings.add(Binding(textValidation, editText, textInputLayout))
        // Gaining focus clears the error; losing focus shows the current check result.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, focus ->
            textInputLayout.showFailure(
                if (focus) null else textValidation.check()
            )
        }
    }

    fun checkAll(): Boolean {
        // Returns true if any field fails; the non-short-circuit or still checks every binding, so
        // all errors are shown.
        return bindings.fold(false) { acc, item -> acc or check(item) }
    }

    private class Binding(
        val textValidation: TextValidation,
        val editText: TextInputEditText,
        val textInputLayout: TextInputLayout
    )
}
