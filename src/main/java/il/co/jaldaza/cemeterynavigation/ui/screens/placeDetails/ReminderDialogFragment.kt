/*
 * Shows a dialog for setting, changing or removing a reminder for the next event of a deceased.
 * onCreate hands the deceased, and any current reminder, to the view model; if the deceased is
 * missing or the model rejects it, a flag makes onCreateDialog dismiss at once. Otherwise the
 * dialog shows a message about the next event and two spinners that write straight into the view
 * model's day counts. Buttons report through reminderDialogListener, which the caller has to
 * assign before any button is pressed.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.formatMessage
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.ToStringArrayAdapter
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import kotlin.reflect.KMutableProperty0

class ReminderDialogFragment : DialogFragment() {

    /**
     * Created on first use, in onCreate, once the deceased has been checked.
     */
    private val vm by lazyViewModel { ReminderViewModel() }

    /**
     * A Deceased is neither Parcelable nor Serializable, so it can't go into the arguments; it is
     * kept on the instance that create() made.
     */
    private lateinit var deceased: Deceased
    /**
     * Nullable, since a new reminder has no current value.
     */
    private var currentReminder: DeceasedReminder? by argumentProperty()

    /**
     * Lazy because nnContext is only usable once the fragment is attached.
     */
    private val texts: NavigationTexts by lazy {
        nnContext.texts()
    }

    /**
     * Assigned in createDialogView, so it exists only after onCreateDialog has built the dialog.
     */
    private lateinit var dialogViewHolder: DialogViewHolder

    companion object {
        /**
         * The deceased goes on the instance itself, while the current reminder goes through
         * argumentProperty into the arguments.
         */
        fun create(deceased: Deceased, currentReminder: DeceasedReminder?): ReminderDialogFragment {
            val fragment = ReminderDialogFragment()
            fragment.deceased = deceased
            fragment.currentReminder = currentReminder
            return fragment
        }
    }

    /**
     * Not kept in the arguments, so it has to be set again on each new instance before a button is
     * pressed.
     */
    lateinit var reminderDialogListener: ReminderDialogListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has no deceased, since it can't be restored from the arguments.
        if (!::deceased.isInitialized) {
            shouldDismissBeforeCreation = true
            return
        }
        val deceased = deceased
        val currentReminder = currentReminder
        // Each branch of vm.init gives a Boolean; false shows the missing-date message and marks
        // the dialog to close.
        if (!(if (currentReminder != null) vm.init(deceased, currentReminder) else vm.init(deceased))) {
            shouldDismissBeforeCreation = true
            Toast.makeText(this.nnContext, R.string.message_missing_date_for_reminder, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Set in onCreate and read in onCreateDialog, which the fragment calls after onCreate.
     */
    private var shouldDismissBeforeCreation = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (shouldDismissBeforeCreation) {
            // onCreateDialog must still return a Dialog, so the default one is returned after
            // dismissing.
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
        return createDialog()
    }

    private fun createDialog(): AlertDialog {
        val context = nnContext

        val listener = DialogInterface.OnClickListener { _, which ->
            val deceasedId = vm.ref
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val reminder = vm.resultReminder()
                    // A null result reports nothing, and the dialog still closes.
                    if (reminder != null) reminderDialogListener.onResult(deceasedId, reminder)
                }
                // Closing needs no callback; the dialog dismisses itself.
                DialogInterface.BUTTON_NEGATIVE -> {
                }
                DialogInterface.BUTTON_NEUTRAL -> {
                    reminderDialogListener.onDelete(deceasedId)
                }
            }
        }
        val builder = AlertDialog.Builder(context)
                .setTitle(R.string.reminder_dialog_title)
                .setView(createDialogView(context))
                .setPositiveButton(R.string.activate_verb, listener)
                .setNegativeButton(R.string.close_verb, listener)

        // Deactivating is offered only when a reminder already exists.
        if (currentReminder != null) {
            builder.setNeutralButton(R.string.label_button_deactivate_reminder, listener)
        }

        return builder.create()
    }


    private fun createDialogView(context: Context): View {
        dialogViewHolder = DialogViewHolder(context, null, vm.eventDetails)
        return dialogViewHolder.dialogView
    }

    private fun stringMapOf(vararg pairs: Pair<Int, Int>): Map<Int, String> =
            pairs.associate { (key, resId) -> key to getString(resId) }

    private inner class DialogViewHolder(context: Context, parent: ViewGroup?, eventDetails: ReminderViewModel.EventDetails) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder, parent, false)!!
        private val textView = dialogView.findViewById<TextView>(R.id.dialogReminder_text)!!
        private val daysBeforeView = dialogView.findViewById<Spinner>(R.id.dialogReminder_daysBefore)!!
        private val frequencyView = dialogView.findViewById<Spinner>(R.id.dialogReminder_frequencey)!!

        init {
            // Keys are sorted in numbersAdapter, so the frequency spinner lists 0, 1, 3, 5, 10 and
            // its first entry is 0, labelled like the others.
            daysBeforeView.numbersAdapter(vm.daysBefore::value, listOf(1, 3, 10, 20).map { it to context.getString(R.string.reminder_days_before_x).formatMessage(it) }.toMap())
            frequencyView.numbersAdapter(vm.daysFrequency::value,
                    listOf(1, 3, 5, 10, 0).map { it to context.getString(R.string.reminder_frequency_x).formatMessage(it) }.toMap())
            val dField: ShortenedDeceased = eventDetails.deceased

            // The message names the deceased first, then gives the event and its dates.
            val message_name = getString(R.string.message1_dialog_remidner).formatMessage(texts.deceasedFullName(dField))

            val message_details = texts.run {
                val eventName = eventName(eventDetails.nextEvent)
                val nextEventYearCount = eventDetails.nextEventYearCount
                // A date that can't be formatted becomes an empty string rather than null in the
                // message.
                val heb = dateHeb(eventDetails.nextEventDate).orEmpty()
                val gre = dateGre(eventDetails.nextEventDate).orEmpty()
                getString(R.string.message2_dialog_remidner).formatMessage(eventName, nextEventYearCount, heb, gre)
            }
            // The two parts are shown as separate paragraphs.
            textView.text = message_name + "\n\n" + message_details
        }
    }

    private fun Spinner.numbersAdapter(prop: KMutableProperty0<Int>, numbersMap: Map<Int, String>) {
        // Spinner positions follow the sorted keys; with days before 1, 3, 10, 20, position 2
        // stands for 10.
        val list = numbersMap.keys.toList().sorted()
        adapter = ToStringArrayAdapter(this.context, list, {
            // A key without a label is shown as its plain number.
            numbersMap[it] ?: it.toString()
        })
        // The spinner starts at the position of the property's current value.
        setSelection(list.indexOf(prop.get()))
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // With nothing selected, the property gets -1.
                prop.set(-1)
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The selected position is turned back into its number, so picking position 2
                // above sets the property to 10.
                prop.set(list[position])
            }
        }
    }

    /**
     * Implemented by the caller. onResult gets the reminder built from the dialog's choices, and
     * onDelete is called only from the deactivate button.
     */
    interface ReminderDialogListener {
        fun onResult(deceasedId: DeceasedId, reminder: DeceasedReminder)
        fun onDelete(deceasedId: DeceasedId)
    }

}
