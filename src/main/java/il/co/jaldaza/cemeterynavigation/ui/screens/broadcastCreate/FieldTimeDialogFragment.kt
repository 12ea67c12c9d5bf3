/*
 * Shows a time picker preset to the interaction's time and writes the chosen hour and minute into
 * the form's fieldTime. The interaction must be assigned before the dialog is created.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.broadcastCreate

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.ui.vm.broadcastCreateEvent.BroadcastEventFormVM
import il.co.jaldaza.kmp.time.LocalTime

class FieldTimeDialogFragment : DialogFragment() {
    class Interaction(val formVm: BroadcastEventFormVM, val time: LocalTime)

    lateinit var interaction: Interaction

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val interaction = interaction

        // The last argument selects 24-hour mode, so hours run 0–23.
        return TimePickerDialog(requireContext(),
            { _, hour, minute -> interaction.formVm.fieldTime.value = LocalTime.of(hour, minute) },
            interaction.time.hour,
            interaction.time.minute,
            true)
    }
}
