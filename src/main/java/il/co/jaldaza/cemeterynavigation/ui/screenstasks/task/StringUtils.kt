package il.co.jaldaza.cemeterynavigation.ui.screenstasks.task

import il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks.TasksVM
import strings.MsgId
import strings.MsgIds

/**
 * Maps each TasksVM sort option to the message id of the task form label for the same field, so
 * sort choices show the form's wording. The when covers every option with no else branch, so a new
 * option will not compile until it gets a label here.
 */
val TasksVM.SortByOption.nameMsgId: MsgId
    get() = when (this) {
        TasksVM.SortByOption.Title -> MsgIds.tasks_task_form_title_label
        TasksVM.SortByOption.DueDate -> MsgIds.tasks_task_form_date_label
        TasksVM.SortByOption.Place -> MsgIds.tasks_task_form_place_label
        TasksVM.SortByOption.Status -> MsgIds.tasks_task_form_status_label
    }
