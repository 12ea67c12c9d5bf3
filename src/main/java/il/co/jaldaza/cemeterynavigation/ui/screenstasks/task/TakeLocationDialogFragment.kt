/*
 * Shows an alert dialog that waits for a location from TakeLocationVM and hands it to a Listener
 * when the user confirms. Once the dialog is shown, setupView subscribes to the view model's
 * permission fetch and location streams under a ManualLifetime, and onDismiss ends that lifetime.
 * The confirm button stays disabled until a location exists, and the accuracy text is tinted by
 * colorOfAccuracy.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAccuracyLocation
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.task.TakeLocationVM
import il.co.jaldaza.kmp.reactive.ManualLifetime
import il.co.jaldaza.kmp.reactive.manualLifetime
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class TakeLocationDialogFragment : DialogFragment() {

    private val vm by lazyViewModel { TakeLocationVM() }
    private val texts by lazy { requireContext().texts() }
    /**
     * Created anew each time the dialog is shown and ended on dismiss, so the observers registered
     * in setupView stop with the dialog.
     */
    lateinit var lifetime: ManualLifetime

    interface Listener {
        fun onTakeLocation(location: TaskAccuracyLocation)
    }

    /**
     * The host must assign this before the confirm button can be pressed, since that button hands
     * it the view model's current location.
     */
    lateinit var listener: Listener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.tasks_task_update_location_title)
            .setView(R.layout.tasks_fragment_take_location)
            .setPositiveButton(R.string.tasks_task_update_location_confirm) { _, _ ->
                listener.onTakeLocation(vm.location.currentValue()!!)
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .create().apply {
                setCanceledOnTouchOutside(false)
                // The dialog's views and buttons only exist once it is shown
                setOnShowListener {
                    setupView()
                }
            }
    }

    private fun setupView() {
        val dialog = requireDialog() as AlertDialog
        val view = dialog.findViewById<View>(R.id.root)!!

        val fetchView = view.findViewById<FetchView>(R.id.getLocation_fetch)
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        lifetime = manualLifetime()

        vm.permissionsFetch.observe(lifetime) {
            when (it) {
                is Loading -> fetchView.showLoading()
                is Success -> fetchView.showContent()
                is Failure -> fetchView.showError(it.error)
            }
        }

        fetchView.setOnErrorButtonClick { vm.retryPermissions() }

        vm.location.observe(lifetime) { location ->
            val accuracy = location?.accuracy
            // A null location or accuracy clears the text but keeps the previous colour, because
            // the colour is only set when an accuracy is known.
            view.findViewById<TextView>(R.id.getLocation_accuracyValue).text = accuracy?.let { texts.accuracy(it) }
            accuracy?.also {
                view.findViewById<TextView>(R.id.getLocation_accuracyValue).apply {
                    setTextColor(colorOfAccuracy(accuracy))
                }
            }

            positiveButton.isEnabled = location != null
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        lifetime.endLifetime()
    }
}

/**
 * Lower values are better: 4.9 gives green, 5 up to just under 10 gives yellow, and 10 or more
 * gives red.
 */
fun colorOfAccuracy(accuracy: Double) = when {
    accuracy < 5 -> Color.GREEN
    accuracy < 10 -> Color.YELLOW
    else -> Color.RED
}
