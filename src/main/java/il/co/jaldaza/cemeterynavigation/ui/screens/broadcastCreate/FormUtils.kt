/*
 * Connects the broadcast event creation form's view model to the fragment's views. bindForm adds a
 * required-field hint to two labels and binds three text fields. It opens a gender list dialog and
 * a 24-hour time picker, writes their choices back into the view model, and observes those fields
 * to refresh the views. It also shows an alert when the view model reports validation errors, and
 * passes preview summaries to an EventComponent.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate

import android.app.AlertDialog
import android.app.TimePickerDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.ui.BaseFragment
import il.co.jaldaza.cemeterynavigation.ui.bind
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.subscribe
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screens.main.EventComponent
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastEventFormVM
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.broadcastEventValidationFailureMessage
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.genderNameOrUnknown
import il.co.jaldaza.kmp.time.LocalTime
import kotlinx.android.synthetic.main.fragment_broadcast_create_event.*

private fun Fragment.openGenderDialog(selected: Gender?, set: (Gender?) -> Unit) {
    val texts = requireContext().texts()
    // Putting null first makes the dialog's first item the unknown choice, so item index i maps
    // straight to nulledGenders[i], and picking it clears the gender.
    val nulledGenders = listOf<Gender?>(null) + Gender.values()

    AlertDialog.Builder(context)
        .setTitle(R.string.broadcast_field_gender_dialog_title)
        .setItems(
            nulledGenders
                .map { texts.genderNameOrUnknown(it) }
                .toTypedArray()
        ) { dialog, i ->
            set(nulledGenders[i])
        }
        .setNegativeButton(R.string.cancel_noun, null)
        .show()
}

/**
 * Binds the event creation form to the UI.
 * @param formVm The form ViewModel
 */
fun BaseFragment.bindForm(
    owner: LifecycleOwner,
    formVm: BroadcastEventFormVM,
) {
    val texts = requireContext().texts()
    " (${getString(R.string.broadcast_field_required)})".also { hint ->
        bcCreateEvent_timeLabel.text = bcCreateEvent_timeLabel.text.toString() + hint
        // The hint is appended to whatever text each label already holds, so each bindForm call on
        // the same views appends it once more.
        bcCreateEvent_titleLabel.text = bcCreateEvent_titleLabel.text.toString() + hint
    }

    /* Field bindings */

    with(formVm.fieldTitle) {
        bind(owner, bcCreateEvent_title)
    }
    with(formVm.fieldFirstName) {
        bind(owner, bcCreateEvent_firstName)
    }
    with(formVm.fieldLastName) {
        bind(owner, bcCreateEvent_lastName)
    }
    // The dialog's choice goes only into fieldGender; the observer below then updates this view's
    // text.
    bcCreateEvent_gender.setOnClickListener {
        openGenderDialog(
            formVm.fieldGender.value,
            { formVm.fieldGender.value = it }
        )
    }
    // A null gender sets the text to null, which clears any earlier gender name.
    formVm.fieldGender.observe(owner) { gender ->
        bcCreateEvent_gender.text = gender?.let(texts::genderName)
    }
    // A null time leaves the earlier text unchanged.
    formVm.fieldTime.observe(owner) { time ->
        time?.let { bcCreateEvent_time.text = texts.time(it) }
    }
    bcCreateEvent_time.setOnClickListener {
        // The picker starts from fieldTimeValueOrDefault when no time is set. The final true makes
        // it a 24-hour clock, so the hour it returns can be used directly in LocalTime.
        val time = formVm.fieldTimeValueOrDefault()

        TimePickerDialog(
            requireContext(),
            { _, hour: Int, minute: Int ->
                formVm.fieldTime.value = LocalTime.of(hour = hour, minutes = minute)
            },
            time.hour, time.minute, true
        ).apply {
            show()
        }
    }

    /* Validation failure */

    formVm.onValidationFailed.subscribe(owner) { errors ->
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.broadcast_create_validation_failure_title)
            .setMessage(
                texts.broadcastEventValidationFailureMessage(
                    errors = errors
                )
            )
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /* Preview */

    EventComponent(bcCreateEvent_preview).apply {
        startOnce(owner)
        // Each summary that formVm.preview emits is shown in the component built on
        // bcCreateEvent_preview.
        formVm.preview.observe(owner) { summary ->
            showPreview(summary)
        }
    }
}
