/*
 * Sealed base class for the tasks-module routes declared in this package.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

import il.co.jaldaza.cemeterynavigation.services.routing.TasksModuleRouting

sealed class ActualTasksModuleRouting : TasksModuleRouting()
