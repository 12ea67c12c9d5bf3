/*
 * Implements TasksRepo on top of an Http client, with no state besides that client. Each method
 * builds a query JSON object, calls http.request with a method and path, and turns the response
 * into domain types through a parse scope, decoding with NJson. The list reads share one shape:
 * take a named array property, decode each element, and report a throw with failParsing on the
 * innermost scope that failed (the element, the array, or the whole response). Every request
 * passes needsToken = true except uploadImage, which leaves that argument to the default of
 * request.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRepo.impl

import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.AssigneeListId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.EmployeeSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.StatusListId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.Task
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAction
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskFilter
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskId
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskStatus
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskSummary
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.UserId
import il.co.jaldaza.docserial.json.asJsonElement
import il.co.jaldaza.docserial.json.jsonObjectOf
import il.co.jaldaza.docserial.json.NJson
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonObject

class AdminTasksRepo(private val http: Http) : TasksRepo {
    /**
     * Fetches task summaries for one user. statusIds becomes a list of string values, or null when
     * either the filter or its statusIds is null.
     */
    override suspend fun getTasks(userId: UserId, filter: TaskFilter?): List<TaskSummary> = http.request(
        method = "GET",
        path = "tasks-summary",
        queryJson = jsonObjectOf(
            "userId" to userId.stringValue,
            "statusIds" to filter?.statusIds?.let { statusIds -> statusIds.map { it.stringValue } },
        ),
        mapJson = { scope -> scope.run {
            // Parse failures are reported on the innermost scope that failed
            try {
                // A failure while reading "tasks" is not caught by the inner handlers, so it
                // reaches the outer catch and is reported on the whole response scope.
                val tasksScope = objectParseScope.property("tasks")
                try {
                    // Each element is decoded on its own, so a bad entry is reported against that
                    // entry's scope rather than the array's.
                    tasksScope.arrayParseScopes.map { item ->
                        try {
                            // The element scope is turned back into a JsonElement so that the
                            // generated TaskSummary serializer can decode it.
                            NJson.decodeFromJsonElement(TaskSummary.serializer(), item.asJsonElement())
                        } catch (e: Throwable) {
                            item.failParsing(e)
                        }
                    }
                } catch (e: Throwable) {
                    tasksScope.failParsing(e)
                }
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
        needsToken = true,
    )

    /**
     * Same endpoint and parsing as getTasks, with a paging cursor added. sortBy is sent as the
     * enum ordinal, so reordering the enum's constants changes the number sent: the second
     * constant sends 1. A null lastTask or sortBy puts null under its key.
     */
    override suspend fun getTasksLastId(userId: UserId, filter: TaskFilter?, lastTask: TaskId?): List<TaskSummary> = http.request(
        method = "GET",
        path = "tasks-summary",
        queryJson = jsonObjectOf(
            "userId" to userId.stringValue,
            "statusIds" to filter?.statusIds?.let { statusIds -> statusIds.map { it.stringValue } },
            "sortBy" to filter?.sortBy?.ordinal,
            "lastTaskId" to lastTask?.stringValue,
        ),
        mapJson = { scope -> scope.run {
            try {
                val tasksScope = objectParseScope.property("tasks")
                try {
                    tasksScope.arrayParseScopes.map { item ->
                        try {
                            NJson.decodeFromJsonElement(TaskSummary.serializer(), item.asJsonElement())
                        } catch (e: Throwable) {
                            item.failParsing(e)
                        }
                    }
                } catch (e: Throwable) {
                    tasksScope.failParsing(e)
                }
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
        needsToken = true,
    )

    /**
     * Uses propertyOrNull, so a response without "task" gives null instead of a parse failure;
     * only a present but undecodable task fails, and it fails on the task's own scope.
     */
    override suspend fun getTask(taskId: TaskId): Task? = http.request(
        method = "GET",
        path = "task",
        queryJson = jsonObjectOf(
            "taskId" to taskId.stringValue,
        ),
        mapJson = { scope -> scope.run {
            try {
                objectParseScope.propertyOrNull("task")?.let { taskScope: ElementParseScope ->
                    try {
                        NJson.decodeFromJsonElement(Task.serializer(), taskScope.asJsonElement())
                    } catch (e: Throwable) {
                        taskScope.failParsing(e)
                    }
                }
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
        needsToken = true,
    )

    /**
     * Reads the "employees" array with the same three-level error reporting as the task lists,
     * decoding each entry as EmployeeSummary.
     */
    override suspend fun getAssigneeListOf(listId: AssigneeListId): List<EmployeeSummary> = http.request(
        method = "GET",
        path = "task-employees",
        queryJson = jsonObjectOf(
            "assigneeListId" to listId.stringValue,
        ),
        mapJson = { scope -> scope.run {
            try {
                val employeesScope = objectParseScope.property("employees")
                try {
                    employeesScope.arrayParseScopes.map { item ->
                        try {
                            NJson.decodeFromJsonElement(EmployeeSummary.serializer(), item.asJsonElement())
                        } catch (e: Throwable) {
                            item.failParsing(e)
                        }
                    }
                } catch (e: Throwable) {
                    employeesScope.failParsing(e)
                }
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
        needsToken = true,
    )

    /**
     * This overload and the next differ only in the query key, "userId" or "statusListId". Both
     * delegate to the private request below.
     */
    override suspend fun getStatusList(userId: UserId): List<TaskStatus> {
        return getStatusList(jsonObjectOf(
            "userId" to userId.stringValue,
        ))
    }

    override suspend fun getStatusList(listId: StatusListId): List<TaskStatus> {
        return getStatusList(jsonObjectOf(
            "statusListId" to listId.stringValue,
        ))
    }

    /**
     * Shared by both public overloads. The caller's JSON object is sent unchanged as the query,
     * and the "statuses" array is decoded entry by entry.
     */
    private suspend fun getStatusList(json: JsonObject): List<TaskStatus> = http.request(
        method = "GET",
        path = "task-statuses",
        queryJson = json,
        mapJson = { scope -> scope.run {
            try {
                val statusesScope = objectParseScope.property("statuses")
                try {
                    statusesScope.arrayParseScopes.map { item ->
                        try {
                            NJson.decodeFromJsonElement(TaskStatus.serializer(), item.asJsonElement())
                        } catch (e: Throwable) {
                            item.failParsing(e)
                        }
                    }
                } catch (e: Throwable) {
                    statusesScope.failParsing(e)
                }
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
        needsToken = true,
    )

    /**
     * The action is encoded with its serializer and nested as a JSON element inside the query.
     * mapJson reads nothing, so success is only that request returns without throwing.
     */
    override suspend fun updateTask(taskId: TaskId, action: TaskAction) {
        http.request(
            method = "POST",
            path = "task-action",
            queryJson = jsonObjectOf(
                "taskId" to taskId.stringValue,
                "action" to NJson.encodeToJsonElement(TaskAction.serializer(), action),
            ),
            mapJson = {},
            needsToken = true,
        )
    }

    /**
     * Sends the bytes as the request's file part with an empty query. onFileProgress is handed to
     * Http.FileParams together with the bytes.
     */
    override suspend fun uploadImage(
        bytes: ByteArray,
        taskId: TaskId?,
        onFileProgress: ((Int) -> Unit)?,
    ): String = http.request(
        method = "POST",
        path = "upload-task-image",
        queryJson = jsonObjectOf(),
        file = Http.FileParams(bytes, onFileProgress),
        mapJson = { scope -> scope.run {
            try {
                // The result is the "imageUrl" string property. A missing property or a value that
                // is not a string is reported on the response scope.
                objectParseScope.property("imageUrl").asString()
            } catch (e: Throwable) {
                failParsing(e)
            }
        } },
    )
}
