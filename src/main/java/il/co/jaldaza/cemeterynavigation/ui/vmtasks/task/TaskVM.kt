/*
 * Drives one task's screen: a loader keyed on the signed-in user and an invalidation counter
 * fetches the task, and keeps its status and assignee lists after the first non-null fetch. A
 * second runnable sends one pending edit to the repository. The update methods store an action and
 * trigger that runnable, which bumps the counter after a write so the task reloads. The public
 * streams merge both states, letting a running update override the load state, and expose the
 * lists, title and update errors.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.task

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.EmployeeSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAccuracyLocation
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.manualRetryable
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.mobile.utils.fetch.Success

class TaskVM(private val taskId: TaskId) : BaseViewModel() {
    private val repo: TasksRepo = inject(TasksRepo)
    private val auth: AdminAuthService = inject(AdminAuthService)

    private val _taskTitle = MutableLiveData<String?>(null)
    private val taskInvalidate = MutableLiveData(0)

    /**
     * When no user is signed in, the loader clears the title and yields null, which taskFetch
     * reports as NotConnected; any pending update action is dropped first.
     */
    private val _initRetryable = autoRetryableBy(combine(
        auth.signedUser,
        taskInvalidate
    ) { details, invalidate -> details to invalidate }) { (details, _) ->
        cancelUpdateWithoutRefresh()
        if (details == null) {
            _taskTitle.value = null
            null
        } else {
            // A missing task leaves both lists null unless an earlier load already cached them.
            val task = repo.getTask(taskId)
            // Status and assignee lists are loaded once and reused on later refreshes
            val statusList = _cachedStatusList
                ?: task?.let { repo.getStatusList(it.statusListId) }?.also { savedStatusList ->
                    _cachedStatusList = savedStatusList
                }
            val assigneeList = _cachedAssigneeList
                ?: task?.let { repo.getAssigneeListOf(it.assigneeListId) }?.also { savedAssigneeList ->
                    _cachedAssigneeList = savedAssigneeList
                }
            _taskTitle.value = task?.title
            TaskLoad(
                task,
                capturedStatusList = statusList,
                capturedAssigneeList = assigneeList
            )
        }
    }

    private var _cachedStatusList: List<TaskStatus>? = null
    private var _cachedAssigneeList: List<EmployeeSummary>? = null

    /**
     * Holds the one action the update runnable will send; it is cleared only after updateTask
     * returns, so retryUpdate resends the same action after a failure.
     */
    private var _action: TaskAction? = null
    private val _updateRefreshable = manualRetryable(true) {
        val action = _action
        if (action != null) {
            repo.updateTask(taskId, action)
            _action = null
            refreshTask()
        }
    }

    val taskTitle: LiveData<String?> get() = _taskTitle
    val taskFetch = combine(_initRetryable.state, _updateRefreshable.state) { initFetch, updateFetch ->
        if (updateFetch is Loading) {
            updateFetch
        } else when (initFetch) {
            is Loading -> initFetch
            is Failure -> initFetch
            is Success -> Success(initFetch.result?.taskResult ?: TaskResult.NotConnected)
        }
    }
    val taskOrNull = _initRetryable.state.map {
        it.result?.taskResult?.taskOrNull
    }
    /**
     * Success maps to null, so showUpdateErrorDialog becomes null and the error clears once an
     * update succeeds.
     */
    private val updateState = _updateRefreshable.state.map {
        when (it) {
            is Loading -> UpdateState.Updating()
            is Success -> null
            is Failure -> UpdateState.Failed(it.error)
        }
    }
    val showUpdateErrorDialog = updateState.map { (it as? UpdateState.Failed)?.error }
    val statusList = _initRetryable.state.map { it.result?.statusList }
    val assigneeList = _initRetryable.state.map { it.result?.assigneeList }

    fun refreshTask() {
        // Bumping the counter, e.g. from 0 to 1, changes the (user, counter) pair the loader is
        // keyed on, which prompts a reload.
        taskInvalidate.value += 1
    }

    fun cancelUpdate() {
        cancelUpdateWithoutRefresh()
        refreshTask()
    }

    private fun cancelUpdateWithoutRefresh() {
        update(null)
    }

    fun retryUpdate() {
        _updateRefreshable.retry()
    }

    private fun update(action: TaskAction?) {
        _action = action
        _updateRefreshable.refresh()
    }

    fun updateComment(text: String) {
        update(TaskAction.SetComment(text))
    }

    fun updateAssignee(employee: EmployeeSummary?) {
        // A null selection is ignored rather than sent.
        if (employee != null) {
            update(TaskAction.SetAssignee(employee.id))
        }
    }

    fun updateStatus(status: TaskStatus?) {
        if (status != null)
            update(TaskAction.SetStatus(status.id))
    }

    fun updateLocation(location: TaskAccuracyLocation) {
        update(TaskAction.SetLocation(location))
    }

    fun updatePhoto(url: String) {
        update(TaskAction.SetPhoto(url))
    }

    sealed class TaskResult {
        data class Exists(val task: Task) : TaskResult()
        object NotExists : TaskResult()
        object NotConnected : TaskResult()

        /**
         * Only Exists carries a task; both other cases give null.
         */
        val taskOrNull get() = (this as? Exists)?.task
    }

    private sealed class UpdateState {
        /**
         * Kotlin data classes need at least one constructor property, so Updating holds a default
         * Unit.
         */
        data class Updating(val unit: Unit = Unit) : UpdateState()
        data class Failed(val error: Throwable) : UpdateState()
    }
}
