/*
 * Shows a refreshable list of task summaries, switching between loading, error, a sign-in prompt,
 * an empty message and the list itself. onViewCreated wires the views to several TasksVM streams.
 * The fetch state drives the FetchView and the adapter, the predefined filter labels the filter
 * button, the user name fills the header, and the selected path updates the path view. Filter
 * choices return through a FilterDialogFragment whose interactor is set in onAttachFragment. Path
 * choices go to vm.pathModel, and tapping a task opens TaskRouting with its id.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.SignInRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TaskRouting
import il.co.jaldaza.cemeterynavigation.ui.CloseFragment
import il.co.jaldaza.cemeterynavigation.ui.displayChild
import il.co.jaldaza.cemeterynavigation.ui.lazyViewModel
import il.co.jaldaza.cemeterynavigation.ui.observe
import il.co.jaldaza.cemeterynavigation.ui.openRouting
import il.co.jaldaza.cemeterynavigation.ui.setTextOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.addProfileMenuItem
import il.co.jaldaza.cemeterynavigation.ui.screenstasks.showLoadingWithSwipe
import il.co.jaldaza.cemeterynavigation.ui.views.CenteredToolbar
import il.co.jaldaza.cemeterynavigation.ui.views.FetchView
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TaskFilterVM
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TasksVM
import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.labelFor
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemAdapter
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.itemDiffCallback
import il.co.jaldaza.mobile.utils.fetch.Success
import il.co.jaldaza.mobile.utils.views.showItem

class TasksFragment : CloseFragment() {

    val vm: TasksVM by lazyViewModel { TasksVM() }

    /**
     * Kept for the fragment's lifetime rather than the view's, so it is attached to the list on
     * each fetch update and detached in onDestroyView.
     */
    val linearLayoutManager = LinearLayoutManager(context)

    private var loading = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tasks_fragment_tasks, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val texts = requireContext().texts()

        view.findViewById<CenteredToolbar>(R.id.tasks_toolbar).setNavigationOnClickListener { close() }
        view.findViewById<CenteredToolbar>(R.id.tasks_toolbar).addProfileMenuItem(childFragmentManager)


        //list
        val tasksAdapter = ItemAdapter(
                TaskListitemComponent.forItem<TaskListitemComponent, TaskSummary> { item ->
                    show(item, onClick = { onTaskClick(item) })
                },
                diffCallback = itemDiffCallback(
                        itemId = { it.id }, true
                ))
        // Each row shows one TaskSummary and routes to it on click, and the diff callback matches
        // rows by task id.
        view.findViewById<RecyclerView>(R.id.tasks_list).adapter = tasksAdapter


        val fetchView = view.findViewById<FetchView>(R.id.tasks_fetch)
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.tasks_swipe)
        // showLoadingWithSwipe decides the result. When it returns null, nothing more is drawn. A
        // success that carries null shows the connect prompt, and any other result is shown as
        // tasks.
        vm.tasksState.observe(viewLifecycleOwner) { tasksFetch ->
            when (val result = fetchView.showLoadingWithSwipe(swipeLayout, tasksFetch)) {
                null -> {}
                Success(null) -> fetchView.displayChild(view.findViewById(R.id.tasks_connect))
                else -> fetchView.showItem(result) { //tasks
                    // A null or empty list shows the no-tasks message and leaves the adapter
                    // holding its previous list.
                    if (it.isNullOrEmpty()) {
                        view.findViewById<FetchView>(R.id.tasks_listFetch).showMessage(getString(R.string.tasks_tasks_message_no_tasks))
                    } else {
                        view.findViewById<FetchView>(R.id.tasks_listFetch).showContent()
                        tasksAdapter.list = it
                    }
                }
            }
            // This runs on every emission, including loading and error, so the list always has the
            // shared layout manager once any state arrives.
            view.findViewById<RecyclerView>(R.id.tasks_list).layoutManager = linearLayoutManager
        }
        // Both the error retry button and the swipe gesture below trigger the same refreshTasks
        // call.
        fetchView.setOnErrorButtonClick { vm.refreshTasks() }
        view.findViewById<ConnectView>(R.id.tasks_connect).component.onConnectClick = {
            openRouting(SignInRouting())
        }
        swipeLayout.setOnRefreshListener { vm.refreshTasks() }


        //filters
        view.findViewById<TextView>(R.id.tasks_filterButton).setOnClickListener { openFilterDialog() }
        vm.predefinedFilter.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tasks_filterButton).text = texts.labelFor(it)
        }
        // A null user name hides the header through setTextOrGone, and the update is posted to the
        // UI thread.
        vm.userName.observe(viewLifecycleOwner) { userName ->
            requireActivity().runOnUiThread {
                view.findViewById<TextView>(R.id.tasks_list_header).setTextOrGone(userName?.let { texts.tasksListHeader(it) })
            }
        }

        // Null selections are ignored, so the path view keeps whatever path it last showed.
        vm.pathModel.selectedPath.observe(viewLifecycleOwner){ if (it!=null) view.findViewById<TaskPathView>(R.id.tasks_pathView).selectedPath = it }
        view.findViewById<TaskPathView>(R.id.tasks_pathView).onPathItemClick = { openPathSelectDialog(it) }

    }

    override fun onDestroyView() {
        // Detaches the shared layout manager before the view is torn down, so a later view's
        // RecyclerView can take it again.
        view?.findViewById<RecyclerView>(R.id.tasks_list)?.layoutManager = null
        super.onDestroyView()
    }

    private fun openPathSelectDialog(pathIndex: Int) {
        // If no items exist for this index, no dialog opens. Otherwise, confirming stores the
        // chosen item, and the second callback clears the selection at that index by passing null.
        vm.pathModel.getPathItems(pathIndex)?.let{
            view?.findViewById<TaskPathView>(R.id.tasks_pathView)?.showSelectPathDialog(it,{ selection->vm.pathModel.selectPathItem(pathIndex,selection) }) {
                vm.pathModel.selectPathItem(pathIndex, null)
            }
        }
    }


    internal fun onTaskClick(item: TaskSummary) {
        openRouting(TaskRouting(item.id))
    }


    private fun openFilterDialog() {
        FilterDialogFragment().show(childFragmentManager, null)
    }

    /**
     * The interactor is set whenever the dialog attaches, so the dialog builds its TaskFilterVM
     * from this fragment's vm. A confirmed filter goes straight to vm.setUserFilter.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        when (childFragment) {
            is FilterDialogFragment -> childFragment.interactor = object : FilterDialogFragment.Interactor {
                override fun createVM() = TaskFilterVM(vm)
                override fun onConfirm(filter: TasksVM.UserFilter) {
                    vm.setUserFilter(filter)
                }
            }
            else -> super.onAttachFragment(childFragment)
        }
    }

}
