package il.co.jaldaza.cemeterynavigation.services.routing

/**
 * All routes of tasks module.
 */
abstract class TasksModuleRouting : Routing()
