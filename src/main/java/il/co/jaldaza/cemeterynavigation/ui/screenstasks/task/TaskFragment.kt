/*
 * Shows a single task loaded by TaskVM and lets the user change its comment, location, photo,
 * status and assignee. Each emission of vm.taskFetch picks a child of FetchView: the sign-in
 * prompt, a "no task" message, or the TaskComponent form with the task. The same emission also
 * decides whether the form is enabled. Clicks on the form open dialogs, and onAttachFragment
 * routes the results of the child dialogs back into the vm update methods. Update failures come
 * back through showUpdateErrorDialog and are shown as one AlertDialog with retry and cancel.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAccuracyLocation
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.appContext
import il.co.jaldaza.cemeterynavigation.ui.argumentProperty
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.nnContext
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.activities.placeDetails.ImageDialogFragment
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.addProfileMenuItem
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.showLoadingWithSwipe
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks.ConnectView
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.views.showDebugErrorDetails
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.task.TaskVM
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

class TaskFragment : CloseFragment() {

    /**
     * Kept in the fragment arguments through argumentProperty, so it must be assigned before vm is
     * first read, because vm builds TaskVM from it.
     */
    private var taskId by argumentProperty<TaskId>()

    companion object {
        // Use this instead of the bare constructor so that taskId is set before the fragment is
        // attached.
        fun create(taskId: TaskId): TaskFragment {
            val fragment = TaskFragment()
            fragment.taskId = taskId
            return fragment
        }
    }

    /**
     * Created lazily, so TaskVM gets taskId only when vm is first accessed, which happens in
     * onViewCreated.
     */
    val vm by lazyViewModel {
        TaskVM(taskId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tasks_fragment_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CenteredToolbar>(R.id.task_toolbar)
            .addProfileMenuItem(childFragmentManager)
        view.findViewById<CenteredToolbar>(R.id.task_toolbar)
            .setNavigationOnClickListener {
                close()
            }

        vm.taskTitle.observe(viewLifecycleOwner) {
        }

        // One TaskComponent per view is shared by the fetch observer, updateFormEnabled and the
        // click listener set at the end of onViewCreated.
        val component = TaskComponent(
            view.findViewById(R.id.task_taskComponent)
        )

        // The form is editable only while not refreshing and the task is open to changes
        val updateFormEnabled = { task: Task? ->
            val isNotProgress = !view.findViewById<SwipeRefreshLayout>(R.id.task_swipe).isRefreshing

            component.setEnabled(
                isEnabled = isNotProgress && task?.closedToChanges != true,
                statusEnabled = isNotProgress
            )
        }

        // The branch inside let runs only when showLoadingWithSwipe returns a non-null value, and
        // that returned value is not used itself.
        vm.taskFetch.observe(viewLifecycleOwner) { fetch ->
            view.findViewById<FetchView>(R.id.task_fetch).showLoadingWithSwipe(
                fetch = fetch,
                swipeView = view.findViewById<SwipeRefreshLayout>(R.id.task_swipe),
                contentView = view.findViewById(R.id.task_taskComponent)
            )
                ?.let {
                    // A Success is split into three results: NotConnected shows the connect view,
                    // NotExists shows a message, and Exists shows the content with the task. Any
                    // other fetch state is handed to showItem.
                    if (fetch is Success) {
                        val result = fetch.result
                        when (result) {
                            TaskVM.TaskResult.NotConnected -> {
                                view.findViewById<FetchView>(R.id.task_fetch)
                                    .displayChild(view.findViewById(R.id.task_connect))
                            }

                            TaskVM.TaskResult.NotExists -> {
                                view.findViewById<FetchView>(R.id.task_fetch).showMessage(
                                    requireContext().getString(R.string.tasks_task_message_no_task)
                                )
                            }

                            is TaskVM.TaskResult.Exists -> {
                                view.findViewById<FetchView>(R.id.task_fetch)
                                    .showContent()
                                component.show(
                                    task = result.task,
                                    fragmentManager = childFragmentManager
                                )
                            }
                        }
                    } else {
                        view.findViewById<FetchView>(R.id.task_fetch)
                            .showItem(fetch)
                    }
                }

            // This runs for every emission, including loading and errors, so the form is locked
            // while the swipe is refreshing. With no task, for example NotExists, closedToChanges
            // is read as not true, so the form is enabled whenever the swipe is not refreshing.
            updateFormEnabled(
                fetch.result?.taskOrNull
            )
        }

        // The error button and swipe-to-refresh both reload the task through refreshTask.
        view.findViewById<FetchView>(R.id.task_fetch).setOnErrorButtonClick {
            vm.refreshTask()
        }

        // Shown for the NotConnected result, and sends the user to the sign-in routing.
        view.findViewById<ConnectView>(R.id.task_connect).component.onConnectClick = {
            openRouting(SignInRouting())
        }

        view.findViewById<SwipeRefreshLayout>(R.id.task_swipe).setOnRefreshListener {
            vm.refreshTask()
        }

        // Currently shown update error dialog, replaced on each new error
        var updateDialog: DialogInterface? = null

        // Each emission first cancels the dialog from the previous one, so at most one error
        // dialog is open. An emission of null only closes the current dialog.
        vm.showUpdateErrorDialog.observe(viewLifecycleOwner) { e ->
            updateDialog?.cancel()
            updateDialog = if (e == null) {
                null
            } else {
                // The exception is turned into a message, plus a flag that says whether a retry
                // makes sense.
                val data = exceptionViewingDataFor(nnContext.appContext(), e)
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.error)
                    .setMessage(data.message)
                    .let {
                        // A Retry button is added only when allowRetry is set. Cancel is always
                        // present and tells the vm to drop the pending update.
                        if (data.allowRetry) {
                            it.setPositiveButton(R.string.retry) { _, _ ->
                                vm.retryUpdate()
                            }
                        } else {
                            it
                        }
                    }
                    .setNegativeButton(R.string.cancel_noun) { _, _ ->
                        vm.cancelUpdate()
                    }
                    .create()
                    .apply {
                        // AlertDialog buttons are reachable only after the dialog is shown, so the
                        // long-press that opens the debug error details is attached in the show
                        // listener.
                        setOnShowListener {
                            getButton(AlertDialog.BUTTON_POSITIVE)
                                .setOnLongClickListener {
                                    requireContext().showDebugErrorDetails(e)
                                    true
                                }
                        }
                    }
                    .also {
                        it.show()
                    }
            }
        }

        // Comment, location and photo dialogs are created without arguments, and their callbacks
        // are attached in onAttachFragment. Status and assignee use local AlertDialogs.
        component.listener = object : TaskComponent.Listener {

            override fun onUpdateCommentClick(task: Task) {
                EditCommentDialogFragment()
                    .show(childFragmentManager, null)
            }

            override fun onUpdateLocationClick(task: Task) {
                TakeLocationDialogFragment()
                    .show(childFragmentManager, null)
            }

            override fun onUpdatePhotoClick(task: Task) {
                TakePhotoDialogFragment()
                    .show(childFragmentManager, null)
            }

            override fun onUpdateStatusClick(task: Task) {
                openUpdateStatusDialog()
            }

            override fun onUpdateAssigneeClick(task: Task) {
                openUpdateAssigneeDialog()
            }

            // Opens the full image only when the task has a photo action with a non-null URL.
            // Otherwise the click does nothing.
            override fun onShowImageClick(task: Task) {
                task.photoAction
                    ?.photoUrl
                    ?.let {
                        ImageDialogFragment.create(it)
                            .show(childFragmentManager, null)
                    }
            }
        }
    }

    /**
     * Returns silently while the assignee list has not been loaded. An empty list shows a message
     * instead of an empty chooser.
     */
    private fun openUpdateAssigneeDialog() {
        val assigneeList = vm.assigneeList.currentValue()
        if (assigneeList == null) return
        if (assigneeList.isEmpty()) {
            openNoAssigneesDialog()
            return
        }
        val currentId =
            vm.taskOrNull.currentValue()
                ?.assignee
                ?.id
        // The click lambdas capture this var, so the last checked row is still known when OK is
        // pressed. Example: for the list [A id 1, B id 2] and a current assignee id of 2, row 1
        // starts checked. Tapping A sets the var to 0, and OK sends A.
        var newSelectedIndex =
            assigneeList.indexOfFirst { it.id == currentId }
        // If the current assignee is missing from the list, or there is none, indexOfFirst gives
        // -1 and no row is checked. Pressing OK without a choice then passes getOrNull(-1), which
        // is null, to updateAssignee.
        AlertDialog.Builder(context)
            .setTitle(R.string.tasks_task_update_assignee_title)
            .setSingleChoiceItems(
                assigneeList.map { it.name }.toTypedArray(),
                assigneeList.indexOfFirst { it.id == currentId }
            ) { _, which ->
                newSelectedIndex = which
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                vm.updateAssignee(
                    assigneeList.getOrNull(newSelectedIndex)
                )
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .show()
    }

    /**
     * Follows the same rules as the assignee chooser, applied to statusList and vm.updateStatus,
     * including -1 and null when no status matches.
     */
    private fun openUpdateStatusDialog() {
        val statusList = vm.statusList.currentValue()
        if (statusList == null) return
        if (statusList.isEmpty()) {
            openNoStatusesDialog()
            return
        }
        val currentId =
            vm.taskOrNull.currentValue()
                ?.status
                ?.id
        var newSelectedIndex =
            statusList.indexOfFirst { it.id == currentId }
        AlertDialog.Builder(context)
            .setTitle(R.string.tasks_task_update_status_title)
            .setSingleChoiceItems(
                statusList.map { it.name }.toTypedArray(),
                statusList.indexOfFirst { it.id == currentId }
            ) { _, which ->
                newSelectedIndex = which
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                vm.updateStatus(
                    statusList.getOrNull(newSelectedIndex)
                )
            }
            .setNegativeButton(R.string.cancel_noun, null)
            .show()
    }

    private fun openNoAssigneesDialog() {
        openMessageDialog(
            getString(R.string.tasks_task_no_assignees)
        )
    }

    private fun openNoStatusesDialog() {
        openMessageDialog(
            getString(R.string.tasks_task_no_statuses)
        )
    }

    /**
     * The message is set as the title, with a single Close button that only dismisses the dialog.
     */
    private fun openMessageDialog(message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(message)
            .setPositiveButton(R.string.close_verb, null)
            .show()
    }

    /**
     * Runs for each child fragment that attaches, so the dialogs get their callbacks whenever they
     * attach, not only when this fragment opens them. Unrelated children go to the default
     * handling.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        when (childFragment) {
            is TakeLocationDialogFragment -> childFragment.listener = object : TakeLocationDialogFragment.Listener {
                override fun onTakeLocation(location: TaskAccuracyLocation) {
                    vm.updateLocation(location)
                }
            }

            is TakePhotoDialogFragment -> childFragment.listener = object : TakePhotoDialogFragment.Listener{
                override fun onPhotoShouldSet(url: String) {
                    vm.updatePhoto(url)
                }
            }

            is EditCommentDialogFragment -> childFragment.interactor = object : EditCommentDialogFragment.Interactor {

                // The value is read when the dialog accesses it, from the task current at that
                // moment. It is empty when there is no task or the task has no comment.
                override val initialText: String get() {
                    val task =
                        vm.taskOrNull.currentValue()
                    return task?.comment ?: ""
                }

                // The confirmed text goes straight to the vm. Any failure comes back through
                // showUpdateErrorDialog.
                override fun onConfirm(text: String) {
                    vm.updateComment(text)
                }
            }

            else -> super.onAttachFragment(childFragment)
        }
    }
}
