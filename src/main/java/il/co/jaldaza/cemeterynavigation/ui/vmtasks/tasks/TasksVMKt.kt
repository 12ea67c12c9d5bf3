/*
 * Helpers for a tasks view model: they build comparators that sort task summaries by the chosen
 * options, turn a saved user filter into filter options, convert saved filters to and from JSON,
 * and pick the label text for a predefined filter. A saved filter passes through
 * toUserStatusesFilter, filterSortByFromSaved and filterStatusIdsFromSaved, and filterFromSaved
 * combines the results into a sort option plus a set of status ids. Predefined filters hold no ids
 * of their own, so their ids are resolved against whatever statuses are known at call time. None
 * of the functions keep shared mutable state.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.tasks

import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatusId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.json.discrimination
import il.co.jaldaza.docserial.json.discriminationJsonConverter
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.stringJsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlin.comparisons.then
import kotlinx.serialization.json.JsonElement
import strings.MsgIds

/**
 * Chains one comparator per option with then, so earlier options take precedence and later ones
 * only break ties. For example, [Status, Title] sorts by status name and then by title within the
 * same status. reduce throws on an empty sequence, so the list must hold at least one option.
 */
private fun comparatorFor(sortByList: List<TasksVM.SortByOption>): Comparator<TaskSummary> =
    sortByList.asSequence()
        .map { option -> comparatorFor(option) }
        .reduce { acc, next -> acc then next }

fun comparatorFor(option: TasksVM.SortByOption): Comparator<TaskSummary> =
    when (option) {
        // Compares status names rather than ids; compareBy ranks a null name before any non-null
        // name.
        TasksVM.SortByOption.Status -> compareBy<TaskSummary> { it.status?.name }
        TasksVM.SortByOption.Title -> compareBy<TaskSummary> { it.title }
        // Descending, so tasks with later due dates come first.
        TasksVM.SortByOption.DueDate -> compareByDescending<TaskSummary> { it.dueDate }
        // Orders by place hierarchy and then by place description.
        TasksVM.SortByOption.Place -> PlaceComparator
    }

/** Sorts by place, and by description in case the place hierarchy is identical. */
private val PlaceComparator: Comparator<TaskSummary> =
    compareBy(compareList<String>()) { summary: TaskSummary -> summary.placeHierarchy ?: emptyList() }
        .then(compareBy { summary: TaskSummary -> summary.place?.description })

/** Compares lists of [Comparable] by comparing each item pairwise; stops on the first item that results with nonzero and outputs that. Otherwise the shorter list comes first. */
private fun <T : Comparable<in T>> compareList(): Comparator<List<T>> =
    Comparator { o1, o2 ->
        val commonLength = minOf(o1.size, o2.size)
        // Only the shared prefix is compared item by item. For example, ["A","B"] against
        // ["A","C"] yields the result of "B" compared with "C".
        for (i in 0 until commonLength) {
            val itemResult = o1[i].compareTo(o2[i])
            if (itemResult != 0) return@Comparator itemResult
        }

        // The prefixes are equal, so the shorter list comes first. For example, ["A"] sorts before
        // ["A","B"], which places a parent place before its children.
        return@Comparator o1.size.compareTo(o2.size)
    }

/** Whether the first items of this list equal the respective items of [other]. */
internal fun <E> List<E>.startsWith(other: List<E>): Boolean =
    when {
        // This check prevents indexing past the end of this list. An empty other returns true.
        this.size < other.size -> false
        else -> other.indices.all { this[it] == other[it] }
    }

/** Extracts the status part of a saved user filter. */
internal fun TasksVM.UserFilter.toUserStatusesFilter(): UserFilterStatusIds =
    when (this) {
        is TasksVM.UserFilter.Predefined -> UserFilterStatusIds.Predefined(this.predefinedFilter)
        is TasksVM.UserFilter.Custom -> UserFilterStatusIds.Custom(options.statusIds)
    }

/** Sort option of a saved user filter; predefined filters always sort by due date. */
internal fun filterSortByFromSaved(userFilter: TasksVM.UserFilter): TasksVM.SortByOption =
    when (userFilter) {
        is TasksVM.UserFilter.Custom -> userFilter.options.sortBy
        is TasksVM.UserFilter.Predefined -> TasksVM.SortByOption.DueDate
    }

/** Resolves the status ids selected by a saved filter against the known [statuses]. */
internal fun filterStatusIdsFromSaved(filter: UserFilterStatusIds, statuses: Collection<TaskStatus>): Set<TaskStatusId> =
    when (filter) {
        is UserFilterStatusIds.Custom -> filter.statusIds
        is UserFilterStatusIds.Predefined -> when (filter.predefinedFilter) {
            // Only statuses whose openFilter flag is set count as open.
            TasksVM.PredefinedFilter.OpenTasks -> openStatusIdsFrom(statuses)
            // Selects every known status, so the result follows the current statuses collection.
            TasksVM.PredefinedFilter.All -> statuses.map { it.id }.toSet()
        }
    }

/** Builds the filter options from a saved user filter. */
internal fun filterFromSaved(userFilter: TasksVM.UserFilter, statuses: Collection<TaskStatus>): TasksVM.FilterOptions =
    TasksVM.FilterOptions(
        sortBy = filterSortByFromSaved(userFilter),
        statusIds = filterStatusIdsFromSaved(userFilter.toUserStatusesFilter(), statuses)
    )

/**
 * Duplicate ids collapse into one entry in the set.
 */
private fun openStatusIdsFrom(statuses: Collection<TaskStatus>): Set<TaskStatusId> =
    statuses.asSequence()
        .filter { it.openFilter }
        .map { it.id }
        .toSet()

/** Converts a saved user filter to and from JSON, discriminated by the "type" property. */
internal val UserFilterConverter: JsonConverter<TasksVM.UserFilter> =
    discriminationJsonConverter(
        "type",
        listOf(
            discrimination(
                "Predefined",
                stringJsonConverter(
                    { TasksVM.UserFilter.Predefined(TasksVM.PredefinedFilter.valueOf(it)) },
                    { predefinedFilter.name }
                )
            ),
            discrimination("Custom", object : JsonConverter<TasksVM.UserFilter.Custom> {
                // The sort option is written as its enum name and the status ids as their string
                // values. parseJson reads back the same shape.
                override fun toJson(value: TasksVM.UserFilter.Custom): JsonElement =
                    jsonObjectOf(
                        "sortBy" to value.options.sortBy.name,
                        "statusIds" to value.options.statusIds.map { it.stringValue }
                    )

                // Each nesting level catches any Throwable and reports it through the failParsing
                // of its own scope: the object, the list, or the single item.
                override fun parseJson(scope: ElementParseScope): TasksVM.UserFilter.Custom =
                    try {
                        val objectScope = scope.objectParseScope
                        // The sortBy property is read with property, not propertyOrNull. valueOf
                        // throws on a name that is not a SortByOption constant, and the outer
                        // catch passes that error to failParsing.
                        val sortBy = TasksVM.SortByOption.valueOf(objectScope.property("sortBy").asString())
                        // If statusIds is absent, the filter gets an empty set. toSet drops
                        // duplicate ids.
                        val statusIds = objectScope.propertyOrNull("statusIds")?.let { listScope ->
                            try {
                                listScope.arrayParseScopes.mapIndexed { _, itemScope ->
                                    try {
                                        TaskStatusId(itemScope.asString())
                                    } catch (e: Throwable) {
                                        // A non-string item is reported at the scope of that item.
                                        itemScope.failParsing(e)
                                    }
                                }
                            } catch (e: Throwable) {
                                listScope.failParsing(e)
                            }
                        }?.toSet() ?: emptySet()

                        // No check is made that the parsed ids match known statuses.
                        TasksVM.UserFilter.Custom(TasksVM.FilterOptions(sortBy, statusIds))
                    } catch (e: Throwable) {
                        scope.failParsing(e)
                    }
            })
        )
    )

/**
 * A null predefined filter means the filter is custom and gets the custom label.
 */
fun NavigationTexts.labelFor(predefinedFilter: TasksVM.PredefinedFilter?): String =
    getString(
        when (predefinedFilter) {
            null -> MsgIds.tasks_tasks_filter_predefined_custom
            TasksVM.PredefinedFilter.OpenTasks -> MsgIds.tasks_tasks_filter_predefined_open
            TasksVM.PredefinedFilter.All -> MsgIds.tasks_tasks_filter_predefined_all
        }
    )
