/*
 * Inflates the main deceased-search form and, in initViews, connects it to vmMain. The first, last
 * and father name fields are two-way bound to text models. The cemetery and deceased-year fields
 * cannot be typed into: tapping one is forwarded to listener, and its text is redrawn from an
 * observed value. Each field gets an end clear icon from setupClearButton. Each event from
 * onNonHebrewLetters shows a toast. listener must be assigned before either picker field is
 * tapped.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2.forms

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.ReusableToast
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.patterns.TextEditModel
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.deceasedSearch2.SearchUI
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable

@SuppressLint("ClickableViewAccessibility")
@OptIn(ExperimentalStdlibApi::class)
class MainFormFragment : FormFragment() {

    /**
     * Being lateinit, a tap on the cemetery or year field throws if nothing has been assigned here
     * yet.
     */
    lateinit var listener: Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deceased_form_main, container, false)
    }

    override fun initViews() = with(vmMain) {

        // Created once for this view lifecycle and shared by every non-Hebrew-letters event.
        val toast = ReusableToast(nnContext)
        onNonHebrewLetters.subscribe(viewLifecycleOwner) {
            toast.show(getString(R.string.x_search_toast_not_hebrew_letters))
        }

        // Each name field's clear icon empties the EditText's own editable text.
        fun bindField(editText: EditText, model: TextEditModel) {
            model.bind(viewLifecycleOwner, editText)
            editText.setupClearButton(clear = { editText.text.clear() })
        }
        bindField(
            editText = requireView().findViewById<TextInputEditText>(R.id.deceasedForm_main_firstName),
            model = fieldFirstName
        )
        bindField(
            editText = requireView().findViewById<TextInputEditText>(R.id.deceasedForm_main_lastName),
            model = fieldLastName
        )
        bindField(
            editText = requireView().findViewById<TextInputEditText>(R.id.deceasedForm_main_fatherName),
            model = fieldFatherName
        )

        // Cemetery field
        requireView().findViewById<TextView>(R.id.deceasedForm_main_cemetery).apply {
            // The shown text is derived from fieldCemeteryIds, so clearing goes through the
            // view-model rather than the TextView.
            setupClearButton(clear = { clearCemeteryField() })
            // The clear-button touch listener consumes a release over the icon, so tapping the
            // icon clears the field without also calling the listener.
            setOnClickListener { listener.onCemeteryFieldClick() }
        }
        // Null means no selection and is shown as empty text, which in turn hides the clear icon.
        fieldCemeteryIds.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.deceasedForm_main_cemetery).text =
                if (it == null) {
                    ""
                } else {
                    getString(R.string.x_cemeteries_chosen)
                        .formatMessage(it)
                }
        }

        // Deceased year
        requireView().findViewById<TextView>(R.id.deceasedForm_main_deceasedYear).apply {
            setupClearButton(clear = { clearDeceasedYearField() })
            setOnClickListener { listener.onDeceasedYearFieldClick() }
        }
        // Same pattern as the cemetery field: null becomes empty text, and any other value is
        // formatted as a year range.
        fieldDeceasedYear.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.deceasedForm_main_deceasedYear).text =
                if (it == null) {
                    ""
                } else {
                    nnContext.texts().yearRange(it)
                }
        }
    }

    /**
     * Implemented by the host so that it can open the matching picker.
     */
    interface Listener {
        fun onCemeteryFieldClick()
        fun onDeceasedYearFieldClick()
    }
}
