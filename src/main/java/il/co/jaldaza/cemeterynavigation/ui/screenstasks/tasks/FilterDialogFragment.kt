/*
 * Shows an alert dialog for choosing how tasks are filtered and sorted, and passes the confirmed
 * filter to its host through an Interactor. The view model comes from a lazy factory that calls
 * interactor.createVM(), so interactor must be set before the view model is first used. The filter
 * views are wired in the show listener: view model streams feed the filter component, and the
 * user's selections are written back to the view model. OK forwards the view model's user filter
 * only when it is not null, while Cancel has no listener and only closes the dialog.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TaskFilterVM
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TasksVM
import il.co.jaldaza.kmp.reactive.Lifetime

class FilterDialogFragment : DialogFragment() {

    /**
     * Host-supplied callbacks: createVM builds this dialog's view model, and onConfirm receives
     * the filter chosen with OK.
     */
    interface Interactor {
        fun createVM(): TaskFilterVM
        fun onConfirm(filter: TasksVM.UserFilter)
    }

    /**
     * Reading this before it is assigned throws, which would happen on the first view model access
     * or on an OK tap.
     */
    lateinit var interactor: Interactor

    private val vm: TaskFilterVM by lazyViewModel { interactor.createVM() }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: AlertDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.tasks_tasks_filter_dialog_title)
            .setView(R.layout.tasks_component_filter_dialog)
            .setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
                vm.getUserFilter()?.let(interactor::onConfirm)
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .create()

        // The dialog's views exist only once it is shown
        dialog.setOnShowListener { setupViews(dialog) }

        return dialog
    }

    private fun setupViews(dialog: AlertDialog) {

        // Root of the inflated filter layout, wrapped by the component that shows statuses,
        // predefined filters and sort options.
        val root: View = dialog.findViewById<View>(R.id.tasks_filter_root)
        val ui = TasksFilterComponent(root)


        // Observed with Lifetime.forever, so these subscriptions are not tied to the dialog's
        // lifetime.
        vm.statuses.observe(Lifetime.forever) { ui.showStatuses(it) }
        vm.predefinedFilter.observe(Lifetime.forever) {
            ui.showSelectedPredefinedFilter(it)
        }

        // The sort options are a plain list, shown once instead of observed and before the
        // selected sort option is applied below.
        ui.showSortOptions(vm.sortByOptionsList)
        vm.selectedStatusIds.observe(Lifetime.forever) { ui.selectedStatusIds = it }
        vm.selectedSortByOption.observe(Lifetime.forever) { ui.selectedSortOption = it }

        ui.onSelectPredefinedFilter = { vm.setPredefinedFilter(it) }
        // Manual changes build FilterOptions from the component's current sort option and status
        // ids; nothing is sent to the view model while no sort option is selected.
        ui.onManualSelection = {
            ui.selectedSortOption?.let { sortOption ->
                val options = TasksVM.FilterOptions(
                    sortOption,
                    ui.selectedStatusIds
                )
                vm.setFilter(options)
            }
        }
    }

}
