/*
 * Binds the task filter dialog's views and keeps the selected statuses and sort option in
 * properties whose setters redraw the matching list. Two item adapters render each status as a
 * checkbox in a multi-select set and each sort option as a checkbox in a single choice. User
 * changes update those properties and then fire onManualSelection. A click on a predefined
 * filter's radio button only reports the filter through onSelectPredefinedFilter. The caller shows
 * which predefined filter is active through showSelectedPredefinedFilter.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TasksVM
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.task.nameMsgId
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

// Filter dialog: a list of task statuses to filter by, a list of sort options and a set of predefined filters.
class TasksFilterComponent(rootView: View) {

    private val tasks_filter_status_list: RecyclerView = rootView.findViewById(R.id.tasks_filter_status_list)
    private val tasks_filter_sort_list: RecyclerView = rootView.findViewById(R.id.tasks_filter_sort_list)

    private val tasks_filter_predef_open: RadioButton = rootView.findViewById(R.id.tasks_filter_predef_open)
    private val tasks_filter_predef_all: RadioButton = rootView.findViewById(R.id.tasks_filter_predef_all)

    /**
     * Pairs each predefined filter with its radio button, used both to show the checked state and
     * to wire clicks.
     */
    private val predefMap = hashMapOf(
        TasksVM.PredefinedFilter.OpenTasks to tasks_filter_predef_open,
        TasksVM.PredefinedFilter.All to tasks_filter_predef_all
    )

    companion object : ViewComponentCreator<TasksFilterComponent> by
    layoutComponentCreator(R.layout.tasks_component_filter_dialog, ::TasksFilterComponent) {}

    /**
     * Replacing the set redraws the status list so every checkbox is rebound to its new
     * membership.
     */
    var selectedStatusIds: Set<TaskStatusId> = emptySet()
        set(value) {
            field = value
            statusAdapter.notifyDataSetChanged()
        }

    /**
     * Null leaves every sort checkbox unchecked.
     */
    var selectedSortOption: TasksVM.SortByOption? = null
        set(value) {
            field = value
            sortAdapter.notifyDataSetChanged()
        }

    /**
     * Fires only after a user toggle or click, not when the properties are set from code.
     */
    var onManualSelection: () -> Unit = { }

    var onSelectPredefinedFilter: (TasksVM.PredefinedFilter) -> Unit = { }

    /**
     * Checks exactly the button whose key equals filter; for example, All checks the all button
     * and unchecks the open one, and null unchecks both.
     */
    fun showSelectedPredefinedFilter(filter: TasksVM.PredefinedFilter?) {
        predefMap.forEach { (key, radioButton) ->
            radioButton.isChecked = filter == key
        }
    }

    fun showStatuses(statuses: List<TaskStatus>) {
        statusAdapter.list = statuses
    }

    fun showSortOptions(sortOptions: List<TasksVM.SortByOption>) {
        sortAdapter.list = sortOptions
    }

    private val statusAdapter = ItemAdapter(layoutComponentCreator(R.layout.tasks_component_filter_textitem_v).forItem(View::class.java) { taskStatus: TaskStatus ->
        with(this as CheckBox) {
            text = taskStatus.name

            // Unset the listener first so that restoring the checked state doesn't trigger it.
            setOnCheckedChangeListener(null)
            isChecked = selectedStatusIds.contains(taskStatus.id)

            setOnCheckedChangeListener { _, isChecked ->
                selectedStatusIds = when {
                    // Adding or removing rebuilds the set, so adding an id that is already present
                    // leaves it unchanged.
                    isChecked -> selectedStatusIds + taskStatus.id
                    else -> selectedStatusIds - taskStatus.id
                }
                onManualSelection()
            }
        }
    })

    private val texts: NavigationTexts = rootView.context.texts()
    private val sortAdapter = ItemAdapter(layoutComponentCreator(R.layout.tasks_component_filter_textitem).forItem(View::class.java) { sortValue: TasksVM.SortByOption ->
        with(this as CheckBox) {
            text = texts.getString(sortValue.nameMsgId)
            isChecked = (sortValue == selectedSortOption)

            // Assigning the option redraws the list, which unchecks every other option; clicking
            // the current option rebinds it as checked, so it cannot be cleared.
            setOnClickListener {
                selectedSortOption = sortValue
                onManualSelection()
            }
        }
    })

    /**
     * Kotlin runs initializers in declaration order, so this block must stay after the adapter
     * properties or it would assign null adapters.
     */
    init {
        tasks_filter_status_list.adapter = statusAdapter
        tasks_filter_sort_list.adapter = sortAdapter

        predefMap.forEach { (filter, button) ->
            button.setOnClickListener { onSelectPredefinedFilter(filter) }
        }
    }

}
