/*
 * Holds a task filter being edited. The filter from TasksVM is shown until setFilter or
 * setPredefinedFilter stores a manual choice, which then replaces it. That filter and the statuses
 * are turned into the selected status ids and sort option for the UI.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map

class TaskFilterVM(tasksVM: TasksVM): BaseViewModel() {

	val statuses: LiveData<List<TaskStatus>> = tasksVM.statuses.map { it ?: listOf() }
	val sortByOptionsList = TasksVM.SortByOption.values().toList()

	private val initialFilter = tasksVM.tasksUserFilter
	private val _manualSetFilter: Mutable<TasksVM.UserFilter?> = MutableLiveData(null)
	/**
	 * A null manual filter falls back to the initial one, so once either setter runs, the manual
	 * value wins.
	 */
	private val actualFilter: LiveData<TasksVM.UserFilter> = combine(initialFilter, _manualSetFilter) { initial, filter ->
		filter ?: initial
	}
	private val filterOptions: LiveData<TasksVM.FilterOptions?> = combine(actualFilter, statuses) { filter, statuses ->
		filterFromSaved(filter, statuses)
	}

	/**
	 * When filterFromSaved gives null, every known status id counts as selected. An empty or null
	 * status list gives an empty set.
	 */
	val selectedStatusIds: LiveData<Set<TaskStatusId>> = combine(filterOptions, statuses) { options, statuses ->
		options?.statusIds ?: statuses.map { it.id }.toSet()
	}
	val selectedSortByOption: LiveData<TasksVM.SortByOption?> = filterOptions.map { it?.sortBy }
	/**
	 * Custom filters map to null here.
	 */
	val predefinedFilter = actualFilter.map { (it as? TasksVM.UserFilter.Predefined)?.predefinedFilter }

	// UI methods

	fun getUserFilter() = actualFilter.currentValue()

	fun setFilter(options: TasksVM.FilterOptions) {
		_manualSetFilter.value = TasksVM.UserFilter.Custom(options)
	}

	fun setPredefinedFilter(filter: TasksVM.PredefinedFilter) {
		_manualSetFilter.value = TasksVM.UserFilter.Predefined(filter)
	}
}
