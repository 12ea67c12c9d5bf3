/*
 * A view model that loads the signed-in user's tasks and statuses and exposes them, filtered and
 * sorted, for display. The saved filter, the signed-in user and a refresh counter feed one
 * combined source. Any change to that source reruns the fetch of statuses and then tasks. The
 * fetched result is then narrowed by the selected place path and sorted by the current sort
 * option. The filter and the selected path are stored in a preferences bundle, so they persist
 * between uses of the screen.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskFilter
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.UserId
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.docserial.json.asSerializer
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.withDefault
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class TasksVM : BaseViewModel() {
    private val preferences = inject(SharedPreferencesService).bundle("screen-tasks-tasks")
    private val authService = inject(AdminAuthService)
    private val repo = inject(TasksRepo)
    /**
     * Stored under "tasksFilter". When nothing is stored, it falls back to the predefined
     * OpenTasks filter; setUserFilter writes here.
     */
    private val tasksFilter = preferences
        .property(
            "tasksFilter",
            UserFilterConverter.asSerializer("UserFilter")
        )
        .withDefault(UserFilter.Predefined(PredefinedFilter.OpenTasks))
    private val tasksFilterStatusIds = tasksFilter.map { it.toUserStatusesFilter() }
    /**
     * The counter value itself is never read. Its only job is to change, so that combine emits
     * again and the fetch reruns when user and filter are unchanged.
     */
    private val _tasksInvalidate: Mutable<Int> = MutableLiveData(0)
    private val _tasks = autoRetryableBy(
        combine(authService.signedUser, _tasksInvalidate, tasksFilterStatusIds) { p1, p2, p3 -> Triple(p1, p2, p3) }
    ) { (signedUser, _, userStatusIds) ->
        signedUser?.let {
            val userId = UserId(signedUser.userId)
            // Statuses are loaded first because filterStatusIdsFromSaved resolves the saved status
            // ids against this list.
            val statuses = repo.getStatusList(userId)
            val filter =
                TaskFilter(filterStatusIdsFromSaved(userStatusIds, statuses), tasksFilterSortBy.currentValue())
            val tasks = repo.getTasks(userId, filter)
            // Tasks and statuses are bundled into one result, so statuses and pathModel both read
            // from the same fetch.
            object {
                val tasks = tasks
                val statuses = statuses
            }
        }
    }

    val statuses: LiveData<List<TaskStatus>?>  = _tasks.state.map { it.result?.statuses }
    val predefinedFilter: LiveData<PredefinedFilter?>  = tasksFilter.map {
        (it as? UserFilter.Predefined)?.predefinedFilter
    }
    val pathModel = TaskPathModel(
        _tasks.state.map { it.result?.tasks },
        preferences.property("selectedPath", ListSerializer(String.serializer()))
    )
    val tasksFilterSortBy: LiveData<SortByOption>  = tasksFilter.map { filterSortByFromSaved(it) } 
    val tasksState: LiveData<Fetch<List<TaskSummary>?>> = combine(
        _tasks.state,
        tasksFilterSortBy,
        pathModel.selectedPath
    ) { tasksState, sortBy, path ->
        when (tasksState) {
            is Success -> {
                val result = tasksState.result
                Success(
                    result?.tasks?.asSequence()?.filter {
                        // A null or empty path keeps every task. Otherwise only tasks whose
                        // placeHierarchy starts with the path are kept; tasks with a null
                        // hierarchy are dropped.
                        path == null || path.isEmpty() || (it.placeHierarchy?.startsWith(path) ?: false)
                    }?.sortedWith(comparatorFor(sortBy))?.toList()
                )
            }
            is Loading -> tasksState
            is Failure -> tasksState
        }
    }
    /**
     * Null while no user is signed in.
     */
    val userName = authService.signedUser.map { it?.displayName }

    enum class PredefinedFilter {
        OpenTasks, All
    }

    enum class SortByOption {
        Title,
        DueDate,
        Place,
        Status
    }

    data class FilterOptions(
        val sortBy: SortByOption,
        val statusIds: Set<TaskStatusId>,
    )

    sealed class UserFilter {
        data class Predefined(val predefinedFilter: PredefinedFilter) : UserFilter()
        data class Custom(val options: FilterOptions) : UserFilter()
    }

    val tasksUserFilter: LiveData<UserFilter> get() = tasksFilter

    fun setUserFilter(filter: UserFilter) {
        tasksFilter.value = filter
    }

    fun refreshTasks() {
        // For example, 0 becomes 1, which emits a new triple and forces a fresh fetch.
        _tasksInvalidate.value += 1
    }
}
