/*
 * Binds one task summary to a list row built from the tasks_listitem_task layout. The companion
 * delegates to layoutComponentCreator with that layout and this constructor, so rows are created
 * through it, and show fills a row and can be called again to rebind it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screenstasks.tasks

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.ui.isVisibleOrGone
import il.co.jaldaza.cemeterynavigation.ui.texts
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ViewComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.layoutComponentCreator

/**
 * The child views are looked up once here, so the root must contain every id below.
 */
class TaskListitemComponent(private val rootView: View) {
    private val context = rootView.context
    private val taskListitem_title = rootView.findViewById<TextView>(R.id.taskListitem_title)
    private val taskListitem_dateLabel = rootView.findViewById<TextView>(R.id.taskListitem_dateLabel)
    private val taskListitem_dateText = rootView.findViewById<TextView>(R.id.taskListitem_dateText)

    private val taskListitem_placeText = rootView.findViewById<TextView>(R.id.taskListitem_placeText)
    private val taskListitem_placeLabel = rootView.findViewById<TextView>(R.id.taskListitem_placeLabel)
    private val taskListitem_statusLabel = rootView.findViewById<TextView>(R.id.taskListitem_statusLabel)
    private val taskListitem_statusText = rootView.findViewById<TextView>(R.id.taskListitem_statusText)


    /**
     * Each optional field hides its label and its text together when it is null, and every view is
     * rewritten on each call. For example, a task with no dueDate hides both date views and clears
     * the date text, so a reused row keeps nothing from an earlier task.
     */
    fun show(task: TaskSummary, onClick: () -> Unit) {
        taskListitem_title.text = task.title
        taskListitem_dateLabel.isVisibleOrGone = task.dueDate != null
        taskListitem_dateText.isVisibleOrGone = task.dueDate != null
        // The date is formatted through the context's texts helper; when it is null the text is
        // set to null.
        taskListitem_dateText.text = task.dueDate?.let { context.texts().date(it) }

        taskListitem_placeLabel.isVisibleOrGone = task.place != null
        taskListitem_placeText.isVisibleOrGone = task.place != null
        taskListitem_placeText.text = task.place?.description

        taskListitem_statusLabel.isVisibleOrGone = task.status != null
        taskListitem_statusText.isVisibleOrGone = task.status != null
        taskListitem_statusText.text = task.status?.name

        // Replaces any earlier listener, so a rebound row only fires the latest callback.
        rootView.setOnClickListener { onClick() }
    }




    companion object: ViewComponentCreator<TaskListitemComponent> by layoutComponentCreator(R.layout.tasks_listitem_task, ::TaskListitemComponent)
}
