/*
 * Task-list route; a data class needs a constructor property, so it holds SerializableUnit.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksRouting

data class TasksRouting(val nothing: SerializableUnit? = SerializableUnit) : ActualTasksModuleRouting()
